package com.ixsanor.gus.application.elements;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A report element whose fields repeat in several instances. Each field keeps one GUIObject per
 * instance in myGUIs, indexed 0 to currentNumOfSections - 1, and the focus search in redisplay
 * reads them by that index.
 */
public class MultiSekcja extends ReportElement {
	/**
	 * redisplay switches this to "R" only around its own generateGUIObject call and puts "D" back
	 * straight after.
	 */
	public String generationMode = "D";
	/**
	 * The GUI of this element as a whole. redisplay finds its guiHandle in the displaying panel to
	 * swap it, and other multisections check its visible flag before searching its fields.
	 */
	public GUIObject myGUI = null;
	/**
	 * Number of instances. The focus search runs x below this value and calls field.myGUIs.get(x),
	 * so every field with a non-empty myGUIs must hold at least this many entries, or get throws
	 * IndexOutOfBoundsException.
	 */
	public int currentNumOfSections = 0;
	/**
	 * Filled during generation, copied into myGUIs by redisplay and then cleared for the next
	 * rebuild.
	 */
	public ArrayList<GUIObject> newGUIs = new ArrayList<>();
	/**
	 * When false, redisplay still swaps in the rebuilt GUI but does not move keyboard focus.
	 */
	public boolean focusReposition = true;

	// Rebuilds the GUI of this section, swaps it into the displaying panel and moves
	// the keyboard focus to the next visible field after the caller.
	public void redisplay(ReportElement caller, int callerIndex) {
		// "R" applies to this one generateGUIObject call only. It is set back to "D" before
		// anything else runs, so later generations use the default mode.
		generationMode = "R";
		GUIObject newGUI = generateGUIObject();
		generationMode = "D";
		myGUIs.clear();
		// The list is cloned rather than assigned because newGUIs is cleared further down; sharing
		// one list would leave myGUIs empty after that clear. The clone is shallow, so both lists
		// hold the same GUIObject instances until then.
		myGUIs = (ArrayList) newGUIs.clone();
		display();
		JPanel tempDispPanel = (JPanel) ((Component) myGUI.guiHandle).getParent();
		// An old GUI that was never added to a container has nothing to swap. The method then
		// returns with myGUI still the old object, newGUIs still filled and focus unchanged.
		if (tempDispPanel == null)
			return;
		// The panel must sit in a JViewport inside a JScrollPane. Any other nesting makes these
		// casts throw ClassCastException.
		JViewport view = (JViewport) tempDispPanel.getParent();
		JScrollPane tempScrollPane = (JScrollPane) view.getParent();
		// Scans by index so the new component can be inserted at the same position i, keeping its
		// order among the panel's children.
		for (int i = 0; i < tempDispPanel.getComponentCount(); i++) {
			if (tempDispPanel.getComponent(i).equals((Component) myGUI.guiHandle)) {
				GridBagLayout gridbag = (GridBagLayout) tempDispPanel.getLayout();
				// The constraints must be read before the old component is removed, because
				// removal drops its entry from the GridBagLayout.
				GridBagConstraints c = gridbag.getConstraints((Component) myGUI.guiHandle);
				tempDispPanel.remove((Component) myGUI.guiHandle);
				gridbag.removeLayoutComponent((Component) myGUI.guiHandle);
				// The new component's constraints are registered before add. add(comp, i) passes
				// no constraints object, so GridBagLayout keeps these and the new GUI takes the
				// old GUI's grid cell.
				gridbag.setConstraints((Component) newGUI.guiHandle, c);
				tempDispPanel.add((Component) newGUI.guiHandle, i);
				break;
			}
		}
		// From here on, the new GUI is the one a later redisplay looks up in the panel.
		myGUI = newGUI;
		// Clearing does not touch myGUIs, which holds its own copy of the list.
		newGUIs.clear();
		newGUI = null;
		// Lays out the scroll pane again so the swapped component has a size and position before
		// focus is requested.
		tempScrollPane.validate();
		if (!focusReposition)
			return;
		// Locates the caller among this element's fields by elementId. A caller that matches no
		// field leaves focus unchanged.
		for (int i = 0; i < childrenNames.size(); i++) {
			ReportElement field = (ReportElement) children.get(childrenNames.get(i));
			if (!field.elementId.equals(caller.elementId))
				continue;
			boolean foundVisible = false;
			// Step 1, common to all display modes: the field right after the caller, in the same
			// instance (callerIndex). When the caller is the last field, i + 1 is out of range and
			// this step is skipped.
			if (i + 1 < childrenNames.size()) {
				ReportElement nextField = (ReportElement) children.get(childrenNames.get(i + 1));
				// Fields with an empty myGUIs have no GUI and are passed over in every step below.
				if (!nextField.myGUIs.isEmpty()) {
					if (((GUIObject) nextField.myGUIs.get(callerIndex)).visible) {
						// A JPanel handle wraps the input, and focus goes to its first child. Such
						// a panel must hold at least one component, or getComponent(0) throws.
						if (((GUIObject) nextField.myGUIs.get(callerIndex)).componentHandle instanceof JPanel)
							((JPanel) (((GUIObject) nextField.myGUIs.get(callerIndex)).componentHandle)).getComponent(0)
									.requestFocus();
						else ((Component) (((GUIObject) nextField.myGUIs.get(callerIndex)).componentHandle))
								.requestFocus();
						foundVisible = true;
					}
				}
			}
			if (!foundVisible) {
				// The rest of the search depends on the application's display mode. A mode other
				// than the four handled below leaves focus where step 1 left it.
				String mode = ApplicationApp.getApplicationView().displayMode;
				if (mode.equals("Sprawozdanie")) {
					// Starts at i + 2 because i + 1 was already tried above. Example: with fields
					// A, B, C, D, caller B (i = 1), callerIndex 2 and currentNumOfSections 4, C in
					// instance 2 was tried in step 1. This loop tries D in instance 2, and the
					// next step tries A to D in instance 3.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = (ReportElement) children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (((GUIObject) field.myGUIs.get(callerIndex)).visible) {
								if (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle instanceof JPanel)
									((JPanel) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						//search the following instances of this multisection
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							// Each later instance is searched from its first field, not from the
							// caller's position.
							for (int y = 0; y < childrenNames.size(); y++) {
								field = (ReportElement) children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (((GUIObject) field.myGUIs.get(x)).visible) {
										if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
											((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// The following siblings of this multisection in parent are tried in
						// order. A sibling of type "Sekcja" is read at GUI index 0. Any other
						// sibling is cast to MultiSekcja and searched instance by instance, so a
						// sibling of a third type throws ClassCastException.
						for (int j = 0; j < parent.childrenNames.size(); j++) {
							ReportElement section = (ReportElement) parent.children.get(parent.childrenNames.get(j));
							if (section.elementId.equals(this.elementId)) {
								//current section is here
								for (int k = j + 1; k < parent.childrenNames.size(); k++) {
									ReportElement nextSection = (ReportElement) parent.children
											.get(parent.childrenNames.get(k));
									if (nextSection.myType.equals("Sekcja")) {
										//Next element is onother section
										if (nextSection.myGUIs.get(0).visible) {
											//When if next section is visible
											for (int m = 0; m < nextSection.childrenNames.size(); m++) {
												field = (ReportElement) nextSection.children
														.get(nextSection.childrenNames.get(m));
												if (!field.myGUIs.isEmpty()) {
													if (((GUIObject) field.myGUIs.get(0)).visible) {
														if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
															((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																	.getComponent(0).requestFocus();
														else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																.requestFocus();
														foundVisible = true;
														break;
													}
												}
											}
											// These "if (foundVisible) break" lines are needed
											// because break leaves only the innermost loop. Each
											// level checks the flag again so the search stops at
											// the first hit.
											if (foundVisible)
												break;
										}
									} else //nextSection is Multisekcja
									{
										// A multisection's visibility comes from its myGUI, not
										// from myGUIs. Its fields are then searched from instance
										// 0, in field order within each instance.
										if (((MultiSekcja) nextSection).myGUI.visible) {
											for (int x = 0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
												for (int m = 0; m < nextSection.childrenNames.size(); m++) {
													field = (ReportElement) nextSection.children
															.get(nextSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (((GUIObject) field.myGUIs.get(x)).visible) {
															if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
					//if no visible elements in the current page, move to the following pages of the zakres
					if (!foundVisible) {
						// Later pages are searched only when the grandparent is a "Zakres". There
						// is no wrap back to earlier pages at this point; the root-level search
						// below covers that.
						if (parent.parent.myType.equals("Zakres")) {
							for (int j = 0; j < parent.parent.childrenNames.size(); j++) {
								ReportElement page = (ReportElement) parent.parent.children
										.get(parent.parent.childrenNames.get(j));
								if (page.elementId.equals(parent.elementId)) {
									for (int k = j + 1; k < parent.parent.childrenNames.size(); k++) {
										ReportElement nextPage = (ReportElement) parent.parent.children
												.get(parent.parent.childrenNames.get(k));
										// Pages, Zakres elements and "Sekcja" elements are read at
										// myGUIs.get(0) without an emptiness check, so each must
										// have at least one GUI entry.
										if (nextPage.myGUIs.get(0).visible) {
											for (int m = 0; m < nextPage.childrenNames.size(); m++) {
												ReportElement section = (ReportElement) nextPage.children
														.get(nextPage.childrenNames.get(m));
												if (section.myType.equals("Sekcja")) {
													if (section.myGUIs.get(0).visible) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = (ReportElement) section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (((GUIObject) field.myGUIs.get(0)).visible) {
																	// The page is selected in the main pane before focus
																	// is requested. A field on a tab that is not
																	// selected is not showing and cannot take focus, so
																	// the two calls must stay in this order.
																	ApplicationApp.getApplicationView().getMainPane()
																			.setSelectedComponent(
																					(Component) ((GUIObject) nextPage.myGUIs.get(0)).guiHandle);
																	if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
																		((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																				.getComponent(0).requestFocus();
																	else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																			.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
													}
													if (foundVisible)
														break;
												} else //child component is multisection
												{
													if (((MultiSekcja) section).myGUI.visible) {
														for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = (ReportElement) section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (((GUIObject) field.myGUIs.get(x)).visible) {
																		ApplicationApp.getApplicationView().getMainPane()
																				.setSelectedComponent(
																						(Component) ((GUIObject) nextPage.myGUIs.get(0)).guiHandle);
																		if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																			((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																					.getComponent(0).requestFocus();
																		else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																				.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
														if (foundVisible)
															break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
					//if still nothing found, search the following elements of sprawozdanie, then from its beginning
					if (!foundVisible) {
						// Last resort: the children of the sprawozdanie root are scanned to find
						// where the caller's grandparent sits. It may be a page inside a "Zakres"
						// (first branch) or a direct child of the root (else-if branch). The
						// search then moves forward from that position r.
						for (int r = 0; r < ApplicationApp.getApplicationView().sprawozdanie.childrenNames
								.size(); r++) {
							ReportElement el = (ReportElement) ApplicationApp.getApplicationView().sprawozdanie.children
									.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(r));
							if (el.myType.equals("Zakres")) {
								for (int q = 0; q < el.childrenNames.size(); q++) {
									ReportElement page = (ReportElement) el.children.get(el.childrenNames.get(q));
									// The caller's grandparent is compared with each page of this
									// Zakres. A match fixes r as the position to continue after.
									if (page.elementId.equals(caller.parent.parent.elementId)) {
										// Elements after position r: a "Zakres" that is visible is
										// searched page by page, and any other visible element is
										// treated as a page itself.
										for (int s = r + 1; s < ApplicationApp.getApplicationView().sprawozdanie.childrenNames
												.size(); s++) {
											ReportElement nel = (ReportElement) ApplicationApp.getApplicationView().sprawozdanie.children
													.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
															.get(s));
											if (nel.myType.equals("Zakres")) {
												if (nel.myGUIs.get(0).visible) {
													for (int t = 0; t < nel.childrenNames.size(); t++) {
														ReportElement nextPage = (ReportElement) nel.children
																.get(nel.childrenNames.get(t));
														if (nextPage.myGUIs.get(0).visible) {
															for (int m = 0; m < nextPage.childrenNames.size(); m++) {
																ReportElement section = (ReportElement) nextPage.children
																		.get(nextPage.childrenNames.get(m));
																if (section.myType.equals("Sekcja")) {
																	if (section.myGUIs.get(0).visible) {
																		for (int n = 0; n < section.childrenNames
																				.size(); n++) {
																			field = (ReportElement) section.children
																					.get(section.childrenNames.get(n));
																			if (!field.myGUIs.isEmpty()) {
																				if (((GUIObject) field.myGUIs.get(0)).visible) {
																					ApplicationApp.getApplicationView()
																							.getMainPane()
																							.setSelectedComponent(
																									(Component) ((GUIObject) nextPage.myGUIs
																											.get(0)).guiHandle);
																					if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
																						((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																								.getComponent(0)
																								.requestFocus();
																					else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																							.requestFocus();
																					foundVisible = true;
																					break;
																				}
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																} else //child component is multisection
																{
																	if (((MultiSekcja) section).myGUI.visible) {
																		for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																			for (int n = 0; n < section.childrenNames
																					.size(); n++) {
																				field = (ReportElement) section.children
																						.get(section.childrenNames.get(n));
																				if (!field.myGUIs.isEmpty()) {
																					if (((GUIObject) field.myGUIs.get(x)).visible) {
																						ApplicationApp.getApplicationView()
																								.getMainPane()
																								.setSelectedComponent(
																										(Component) ((GUIObject) nextPage.myGUIs
																												.get(0)).guiHandle);
																						if (((GUIObject) field.myGUIs
																								.get(x)).componentHandle instanceof JPanel)
																							((JPanel) (((GUIObject) field.myGUIs
																									.get(x)).componentHandle))
																											.getComponent(0)
																											.requestFocus();
																						else ((Component) (((GUIObject) field.myGUIs
																								.get(x)).componentHandle))
																										.requestFocus();
																						foundVisible = true;
																						break;
																					}
																				}
																			}
																			if (foundVisible)
																				break;
																		}
																		if (foundVisible)
																			break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
													}
													if (foundVisible)
														break;
												}
											} else if (nel.myGUIs.get(0).visible) {
												ReportElement nextPage = nel;
												for (int m = 0; m < nextPage.childrenNames.size(); m++) {
													ReportElement section = (ReportElement) nextPage.children
															.get(nextPage.childrenNames.get(m));
													if (section.myType.equals("Sekcja")) {
														if (section.myGUIs.get(0).visible) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = (ReportElement) section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (((GUIObject) field.myGUIs.get(0)).visible) {
																		ApplicationApp.getApplicationView().getMainPane()
																				.setSelectedComponent(
																						(Component) ((GUIObject) nextPage.myGUIs.get(0)).guiHandle);
																		if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
																			((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																					.getComponent(0).requestFocus();
																		else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																				.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
														}
														if (foundVisible)
															break;
													} else //child component is multisection
													{
														if (((MultiSekcja) section).myGUI.visible) {
															for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																for (int n = 0; n < section.childrenNames.size(); n++) {
																	field = (ReportElement) section.children
																			.get(section.childrenNames.get(n));
																	if (!field.myGUIs.isEmpty()) {
																		if (((GUIObject) field.myGUIs.get(x)).visible) {
																			ApplicationApp.getApplicationView().getMainPane()
																					.setSelectedComponent(
																							(Component) ((GUIObject) nextPage.myGUIs
																									.get(0)).guiHandle);
																			if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																				((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																						.getComponent(0).requestFocus();
																			else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																					.requestFocus();
																			foundVisible = true;
																			break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
															if (foundVisible)
																break;
														}
													}
												}
												if (foundVisible)
													break;
											}
										}
										//Check if there are elements before current element
										if (!foundVisible) {
											// Wraps around: s runs up to and including r, so the
											// caller's own Zakres is searched again from its first
											// page. This also reaches fields before the caller and
											// can land on the caller's own page.
											for (int s = 0; s < r + 1; s++) {
												ReportElement nel = (ReportElement) ApplicationApp.getApplicationView().sprawozdanie.children
														.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
																.get(s));
												if (nel.myType.equals("Zakres")) {
													if (nel.myGUIs.get(0).visible) {
														for (int t = 0; t < nel.childrenNames.size(); t++) {
															ReportElement nextPage = (ReportElement) nel.children
																	.get(nel.childrenNames.get(t));
															if (nextPage.myGUIs.get(0).visible) {
																for (int m = 0; m < nextPage.childrenNames
																		.size(); m++) {
																	ReportElement section = (ReportElement) nextPage.children
																			.get(nextPage.childrenNames.get(m));
																	if (section.myType.equals("Sekcja")) {
																		if (section.myGUIs.get(0).visible) {
																			for (int n = 0; n < section.childrenNames
																					.size(); n++) {
																				field = (ReportElement) section.children
																						.get(section.childrenNames
																								.get(n));
																				if (!field.myGUIs.isEmpty()) {
																					if (((GUIObject) field.myGUIs.get(0)).visible) {
																						ApplicationApp.getApplicationView()
																								.getMainPane()
																								.setSelectedComponent(
																										(Component) ((GUIObject) nextPage.myGUIs
																												.get(0)).guiHandle);
																						if (((GUIObject) field.myGUIs
																								.get(0)).componentHandle instanceof JPanel)
																							((JPanel) (((GUIObject) field.myGUIs
																									.get(0)).componentHandle))
																											.getComponent(0)
																											.requestFocus();
																						else ((Component) (((GUIObject) field.myGUIs
																								.get(0)).componentHandle))
																										.requestFocus();
																						foundVisible = true;
																						break;
																					}
																				}
																			}
																			if (foundVisible)
																				break;
																		}
																	} else //child component is multisection
																	{
																		if (((MultiSekcja) section).myGUI.visible) {
																			for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																				for (int n = 0; n < section.childrenNames
																						.size(); n++) {
																					field = (ReportElement) section.children
																							.get(section.childrenNames
																									.get(n));
																					if (!field.myGUIs.isEmpty()) {
																						if (((GUIObject) field.myGUIs.get(x)).visible) {
																							ApplicationApp.getApplicationView()
																									.getMainPane()
																									.setSelectedComponent(
																											(Component) ((GUIObject) nextPage.myGUIs
																													.get(0)).guiHandle);
																							if (((GUIObject) field.myGUIs
																									.get(x)).componentHandle instanceof JPanel)
																								((JPanel) (((GUIObject) field.myGUIs
																										.get(x)).componentHandle))
																												.getComponent(0)
																												.requestFocus();
																							else ((Component) (((GUIObject) field.myGUIs
																									.get(x)).componentHandle))
																											.requestFocus();
																							foundVisible = true;
																							break;
																						}
																					}
																				}
																				if (foundVisible)
																					break;
																			}
																			if (foundVisible)
																				break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
														}
														if (foundVisible)
															break;
													}
												} else if (nel.myGUIs.get(0).visible) {
													ReportElement nextPage = nel;
													for (int m = 0; m < nextPage.childrenNames.size(); m++) {
														ReportElement section = (ReportElement) nextPage.children
																.get(nextPage.childrenNames.get(m));
														if (section.myType.equals("Sekcja")) {
															if (section.myGUIs.get(0).visible) {
																for (int n = 0; n < section.childrenNames.size(); n++) {
																	field = (ReportElement) section.children
																			.get(section.childrenNames.get(n));
																	if (!field.myGUIs.isEmpty()) {
																		if (((GUIObject) field.myGUIs.get(0)).visible) {
																			ApplicationApp.getApplicationView()
																					.getMainPane()
																					.setSelectedComponent(
																							(Component) ((GUIObject) nextPage.myGUIs
																									.get(0)).guiHandle);
																			if (((GUIObject) field.myGUIs
																					.get(0)).componentHandle instanceof JPanel)
																				((JPanel) (((GUIObject) field.myGUIs
																						.get(0)).componentHandle))
																								.getComponent(0)
																								.requestFocus();
																			else ((Component) (((GUIObject) field.myGUIs
																					.get(0)).componentHandle))
																							.requestFocus();
																			foundVisible = true;
																			break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
														} else //child component is multisection
														{
															if (((MultiSekcja) section).myGUI.visible) {
																for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																	for (int n = 0; n < section.childrenNames
																			.size(); n++) {
																		field = (ReportElement) section.children
																				.get(section.childrenNames.get(n));
																		if (!field.myGUIs.isEmpty()) {
																			if (((GUIObject) field.myGUIs.get(x)).visible) {
																				ApplicationApp.getApplicationView()
																						.getMainPane()
																						.setSelectedComponent(
																								(Component) ((GUIObject) nextPage.myGUIs
																										.get(0)).guiHandle);
																				if (((GUIObject) field.myGUIs
																						.get(x)).componentHandle instanceof JPanel)
																					((JPanel) (((GUIObject) field.myGUIs
																							.get(x)).componentHandle))
																									.getComponent(0)
																									.requestFocus();
																				else ((Component) (((GUIObject) field.myGUIs
																						.get(x)).componentHandle))
																								.requestFocus();
																				foundVisible = true;
																				break;
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																}
																if (foundVisible)
																	break;
															}
														}
													}
													if (foundVisible)
														break;
												}
											}
										}
										// Ends the page scan once the caller's grandparent was
										// found in this Zakres, whether or not a field got focus.
										break;
									}
								}
							} else if (el.elementId.equals(caller.parent.parent.elementId)) {
								for (int s = r + 1; s < ApplicationApp.getApplicationView().sprawozdanie.childrenNames
										.size(); s++) {
									ReportElement nel = (ReportElement) ApplicationApp.getApplicationView().sprawozdanie.children
											.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
													.get(s));
									if (nel.myType.equals("Zakres")) {
										if (nel.myGUIs.get(0).visible) {
											for (int t = 0; t < nel.childrenNames.size(); t++) {
												ReportElement nextPage = (ReportElement) nel.children
														.get(nel.childrenNames.get(t));
												if (nextPage.myGUIs.get(0).visible) {
													for (int m = 0; m < nextPage.childrenNames.size(); m++) {
														ReportElement section = (ReportElement) nextPage.children
																.get(nextPage.childrenNames.get(m));
														if (section.myType.equals("Sekcja")) {
															if (section.myGUIs.get(0).visible) {
																for (int n = 0; n < section.childrenNames
																		.size(); n++) {
																	field = (ReportElement) section.children
																			.get(section.childrenNames
																					.get(n));
																	if (!field.myGUIs.isEmpty()) {
																		if (((GUIObject) field.myGUIs.get(0)).visible) {
																			ApplicationApp.getApplicationView()
																					.getMainPane()
																					.setSelectedComponent(
																							(Component) ((GUIObject) nextPage.myGUIs
																									.get(0)).guiHandle);
																			if (((GUIObject) field.myGUIs
																					.get(0)).componentHandle instanceof JPanel)
																				((JPanel) (((GUIObject) field.myGUIs
																						.get(0)).componentHandle))
																								.getComponent(0)
																								.requestFocus();
																			else ((Component) (((GUIObject) field.myGUIs
																					.get(0)).componentHandle))
																							.requestFocus();
																			foundVisible = true;
																			break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
														} else //child component is multisection
														{
															if (((MultiSekcja) section).myGUI.visible) {
																for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																	for (int n = 0; n < section.childrenNames
																			.size(); n++) {
																		field = (ReportElement) section.children
																				.get(section.childrenNames.get(n));
																		if (!field.myGUIs.isEmpty()) {
																			if (((GUIObject) field.myGUIs.get(x)).visible) {
																				ApplicationApp.getApplicationView()
																						.getMainPane()
																						.setSelectedComponent(
																								(Component) ((GUIObject) nextPage.myGUIs
																										.get(0)).guiHandle);
																				if (((GUIObject) field.myGUIs
																						.get(x)).componentHandle instanceof JPanel)
																					((JPanel) (((GUIObject) field.myGUIs
																							.get(x)).componentHandle))
																									.getComponent(0)
																									.requestFocus();
																				else ((Component) (((GUIObject) field.myGUIs
																						.get(x)).componentHandle))
																								.requestFocus();
																				foundVisible = true;
																				break;
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																}
																if (foundVisible)
																	break;
															}
														}
													}
													if (foundVisible)
														break;
												}
											}
											if (foundVisible)
												break;
										}
									} else if (nel.myGUIs.get(0).visible) {
										ReportElement nextPage = nel;
										for (int m = 0; m < nextPage.childrenNames.size(); m++) {
											ReportElement section = (ReportElement) nextPage.children
													.get(nextPage.childrenNames.get(m));
											if (section.myType.equals("Sekcja")) {
												if (section.myGUIs.get(0).visible) {
													for (int n = 0; n < section.childrenNames.size(); n++) {
														field = (ReportElement) section.children
																.get(section.childrenNames.get(n));
														if (!field.myGUIs.isEmpty()) {
															if (((GUIObject) field.myGUIs.get(0)).visible) {
																ApplicationApp.getApplicationView().getMainPane()
																		.setSelectedComponent(
																				(Component) ((GUIObject) nextPage.myGUIs.get(0)).guiHandle);
																if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
																	((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																			.getComponent(0).requestFocus();
																else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																		.requestFocus();
																foundVisible = true;
																break;
															}
														}
													}
													if (foundVisible)
														break;
												}
											} else //child component is multisection
											{
												if (((MultiSekcja) section).myGUI.visible) {
													for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = (ReportElement) section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (((GUIObject) field.myGUIs.get(x)).visible) {
																	ApplicationApp.getApplicationView().getMainPane()
																			.setSelectedComponent(
																					(Component) ((GUIObject) nextPage.myGUIs
																							.get(0)).guiHandle);
																	if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																		((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																				.getComponent(0).requestFocus();
																	else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																			.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
														if (foundVisible)
															break;
													}
													if (foundVisible)
														break;
												}
											}
										}
										if (foundVisible)
											break;
									}
								}
								//Check if there are elements before current element
								if (!foundVisible) {
									// Same wrap-around: positions 0 to r inclusive, so the
									// grandparent itself is searched again from its first section.
									for (int s = 0; s < r + 1; s++) {
										ReportElement nel = (ReportElement) ApplicationApp.getApplicationView().sprawozdanie.children
												.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
														.get(s));
										if (nel.myType.equals("Zakres")) {
											if (nel.myGUIs.get(0).visible) {
												for (int t = 0; t < nel.childrenNames.size(); t++) {
													ReportElement nextPage = (ReportElement) nel.children
															.get(nel.childrenNames.get(t));
													if (nextPage.myGUIs.get(0).visible) {
														for (int m = 0; m < nextPage.childrenNames
																.size(); m++) {
															ReportElement section = (ReportElement) nextPage.children
																	.get(nextPage.childrenNames.get(m));
															if (section.myType.equals("Sekcja")) {
																if (section.myGUIs.get(0).visible) {
																	for (int n = 0; n < section.childrenNames
																			.size(); n++) {
																		field = (ReportElement) section.children
																				.get(section.childrenNames
																						.get(n));
																		if (!field.myGUIs.isEmpty()) {
																			if (((GUIObject) field.myGUIs.get(0)).visible) {
																				ApplicationApp.getApplicationView()
																						.getMainPane()
																						.setSelectedComponent(
																								(Component) ((GUIObject) nextPage.myGUIs
																										.get(0)).guiHandle);
																				if (((GUIObject) field.myGUIs
																						.get(0)).componentHandle instanceof JPanel)
																					((JPanel) (((GUIObject) field.myGUIs
																							.get(0)).componentHandle))
																									.getComponent(0)
																									.requestFocus();
																				else ((Component) (((GUIObject) field.myGUIs
																						.get(0)).componentHandle))
																								.requestFocus();
																				foundVisible = true;
																				break;
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																}
															} else //child component is multisection
															{
																if (((MultiSekcja) section).myGUI.visible) {
																	for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																		for (int n = 0; n < section.childrenNames
																				.size(); n++) {
																			field = (ReportElement) section.children
																					.get(section.childrenNames
																							.get(n));
																			if (!field.myGUIs.isEmpty()) {
																				if (((GUIObject) field.myGUIs.get(x)).visible) {
																					ApplicationApp.getApplicationView()
																							.getMainPane()
																							.setSelectedComponent(
																									(Component) ((GUIObject) nextPage.myGUIs
																											.get(0)).guiHandle);
																					if (((GUIObject) field.myGUIs
																							.get(x)).componentHandle instanceof JPanel)
																						((JPanel) (((GUIObject) field.myGUIs
																								.get(x)).componentHandle))
																										.getComponent(0)
																										.requestFocus();
																					else ((Component) (((GUIObject) field.myGUIs
																							.get(x)).componentHandle))
																									.requestFocus();
																					foundVisible = true;
																					break;
																				}
																			}
																		}
																		if (foundVisible)
																			break;
																	}
																	if (foundVisible)
																		break;
																}
															}
														}
														if (foundVisible)
															break;
													}
												}
												// Returning here, rather than breaking, ends
												// redisplay as soon as the wrap-around finds a
												// field.
												if (foundVisible)
													return;
											}
										} else if (nel.myGUIs.get(0).visible) {
											ReportElement nextPage = nel;
											for (int m = 0; m < nextPage.childrenNames.size(); m++) {
												ReportElement section = (ReportElement) nextPage.children
														.get(nextPage.childrenNames.get(m));
												if (section.myType.equals("Sekcja")) {
													if (section.myGUIs.get(0).visible) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = (ReportElement) section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (((GUIObject) field.myGUIs.get(0)).visible) {
																	ApplicationApp.getApplicationView()
																			.getMainPane()
																			.setSelectedComponent(
																					(Component) ((GUIObject) nextPage.myGUIs
																							.get(0)).guiHandle);
																	if (((GUIObject) field.myGUIs
																			.get(0)).componentHandle instanceof JPanel)
																		((JPanel) (((GUIObject) field.myGUIs
																				.get(0)).componentHandle))
																						.getComponent(0).requestFocus();
																	else ((Component) (((GUIObject) field.myGUIs
																			.get(0)).componentHandle))
																					.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
														if (foundVisible)
															break;
													}
												} else //child component is multisection
												{
													if (((MultiSekcja) section).myGUI.visible) {
														for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = (ReportElement) section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (((GUIObject) field.myGUIs.get(x)).visible) {
																		ApplicationApp.getApplicationView()
																				.getMainPane()
																				.setSelectedComponent(
																						(Component) ((GUIObject) nextPage.myGUIs
																								.get(0)).guiHandle);
																		if (((GUIObject) field.myGUIs
																				.get(x)).componentHandle instanceof JPanel)
																			((JPanel) (((GUIObject) field.myGUIs
																					.get(x)).componentHandle))
																							.getComponent(0)
																							.requestFocus();
																		else ((Component) (((GUIObject) field.myGUIs
																				.get(x)).componentHandle))
																						.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
														if (foundVisible)
															break;
													}
												}
											}
											if (foundVisible)
												return;
										}
									}
								}
								// Ends redisplay whether or not a target was found, so later root
								// children are not scanned.
								return;
							}
						}
					}
				} else if (mode.equals("Zakres")) {
					// "Zakres" mode: the same in-instance and later-instance steps, then later
					// sections of this page, then later pages of the grandparent with wrap-around.
					// The sprawozdanie root is never searched.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = (ReportElement) children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (((GUIObject) field.myGUIs.get(callerIndex)).visible) {
								if (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle instanceof JPanel)
									((JPanel) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						//search the following instances of this multisection
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = (ReportElement) children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (((GUIObject) field.myGUIs.get(x)).visible) {
										if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
											((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// Same sibling step as in "Sprawozdanie" mode: later sections of parent,
						// with each multisection searched instance by instance.
						for (int j = 0; j < parent.childrenNames.size(); j++) {
							ReportElement section = (ReportElement) parent.children.get(parent.childrenNames.get(j));
							if (section.elementId.equals(this.elementId)) {
								//current section is here
								for (int k = j + 1; k < parent.childrenNames.size(); k++) {
									ReportElement nextSection = (ReportElement) parent.children
											.get(parent.childrenNames.get(k));
									if (nextSection.myType.equals("Sekcja")) {
										//Next element is onother section
										if (nextSection.myGUIs.get(0).visible) {
											//When if next section is visible
											for (int m = 0; m < nextSection.childrenNames.size(); m++) {
												field = (ReportElement) nextSection.children
														.get(nextSection.childrenNames.get(m));
												if (!field.myGUIs.isEmpty()) {
													if (((GUIObject) field.myGUIs.get(0)).visible) {
														if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
															((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																	.getComponent(0).requestFocus();
														else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																.requestFocus();
														foundVisible = true;
														break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									} else //nextSection is Multisekcja
									{
										if (((MultiSekcja) nextSection).myGUI.visible) {
											for (int x = 0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
												for (int m = 0; m < nextSection.childrenNames.size(); m++) {
													field = (ReportElement) nextSection.children
															.get(nextSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (((GUIObject) field.myGUIs.get(x)).visible) {
															if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
					if (!foundVisible) {
						// parent.parent is taken as the element holding the pages. Unlike
						// "Sprawozdanie" mode, its type is not checked here.
						for (int j = 0; j < parent.parent.childrenNames.size(); j++) {
							ReportElement page = (ReportElement) parent.parent.children
									.get(parent.parent.childrenNames.get(j));
							if (page.elementId.equals(parent.elementId)) {
								for (int k = j + 1; k < parent.parent.childrenNames.size(); k++) {
									ReportElement nextPage = (ReportElement) parent.parent.children
											.get(parent.parent.childrenNames.get(k));
									if (nextPage.myGUIs.get(0).visible) {
										for (int m = 0; m < nextPage.childrenNames.size(); m++) {
											ReportElement section = (ReportElement) nextPage.children
													.get(nextPage.childrenNames.get(m));
											if (section.myType.equals("Sekcja")) {
												if (section.myGUIs.get(0).visible) {
													for (int n = 0; n < section.childrenNames.size(); n++) {
														field = (ReportElement) section.children
																.get(section.childrenNames.get(n));
														if (!field.myGUIs.isEmpty()) {
															if (((GUIObject) field.myGUIs.get(0)).visible) {
																ApplicationApp.getApplicationView()
																		.getMainPane()
																		.setSelectedComponent(
																				(Component) ((GUIObject) nextPage.myGUIs
																						.get(0)).guiHandle);
																if (((GUIObject) field.myGUIs
																		.get(0)).componentHandle instanceof JPanel)
																	((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																			.getComponent(0).requestFocus();
																else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																		.requestFocus();
																foundVisible = true;
																break;
															}
														}
													}
												}
												if (foundVisible)
													break;
											} else //child component is multisection
											{
												if (((MultiSekcja) section).myGUI.visible) {
													for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = (ReportElement) section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (((GUIObject) field.myGUIs.get(x)).visible) {
																	ApplicationApp.getApplicationView()
																			.getMainPane()
																			.setSelectedComponent(
																					(Component) ((GUIObject) nextPage.myGUIs
																							.get(0)).guiHandle);
																	if (((GUIObject) field.myGUIs
																			.get(x)).componentHandle instanceof JPanel)
																		((JPanel) (((GUIObject) field.myGUIs
																				.get(x)).componentHandle))
																						.getComponent(0).requestFocus();
																	else ((Component) (((GUIObject) field.myGUIs
																			.get(x)).componentHandle))
																					.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
														if (foundVisible)
															break;
													}
													if (foundVisible)
														break;
												}
											}
										}
										if (foundVisible)
											break;
									}
								}
								if (!foundVisible) {
									// Wraps around within the grandparent: l runs up to and
									// including j, so the current page is searched again from its
									// first section.
									for (int l = 0; l < j + 1; l++) {
										ReportElement nextPage = (ReportElement) parent.parent.children
												.get(parent.parent.childrenNames.get(l));
										if (nextPage.myGUIs.get(0).visible) {
											for (int m = 0; m < nextPage.childrenNames.size(); m++) {
												ReportElement section = (ReportElement) nextPage.children
														.get(nextPage.childrenNames.get(m));
												if (section.myType.equals("Sekcja")) {
													if (section.myGUIs.get(0).visible) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = (ReportElement) section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (((GUIObject) field.myGUIs.get(0)).visible) {
																	ApplicationApp.getApplicationView().getMainPane()
																			.setSelectedComponent(
																					(Component) ((GUIObject) nextPage.myGUIs.get(0)).guiHandle);
																	if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
																		((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																				.getComponent(0).requestFocus();
																	else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																			.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
													}
													if (foundVisible)
														break;
												} else //child component is multisection
												{
													if (((MultiSekcja) section).myGUI.visible) {
														for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = (ReportElement) section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (((GUIObject) field.myGUIs.get(x)).visible) {
																		ApplicationApp.getApplicationView().getMainPane()
																				.setSelectedComponent(
																						(Component) ((GUIObject) nextPage.myGUIs
																								.get(0)).guiHandle);
																		if (((GUIObject) field.myGUIs
																				.get(x)).componentHandle instanceof JPanel)
																			((JPanel) (((GUIObject) field.myGUIs
																					.get(x)).componentHandle))
																							.getComponent(0).requestFocus();
																		else ((Component) (((GUIObject) field.myGUIs
																				.get(x)).componentHandle))
																						.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
														if (foundVisible)
															break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
				} else if (mode.equals("Strona")) {
					// "Strona" mode stays on the current page, so no tab is selected in any step.
					// After later sections, the search wraps to the first section of parent.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = (ReportElement) children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (((GUIObject) field.myGUIs.get(callerIndex)).visible) {
								if (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle instanceof JPanel)
									((JPanel) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						//search the following instances of this multisection
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = (ReportElement) children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (((GUIObject) field.myGUIs.get(x)).visible) {
										if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
											((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						for (int j = 0; j < parent.childrenNames.size(); j++) {
							ReportElement section = (ReportElement) parent.children.get(parent.childrenNames.get(j));
							if (section.elementId.equals(this.elementId)) {
								//current section is here
								for (int k = j + 1; k < parent.childrenNames.size(); k++) {
									ReportElement nextSection = (ReportElement) parent.children
											.get(parent.childrenNames.get(k));
									if (nextSection.myType.equals("Sekcja")) {
										//Next element is onother section
										if (nextSection.myGUIs.get(0).visible) {
											//When if next section is visible
											for (int m = 0; m < nextSection.childrenNames.size(); m++) {
												field = (ReportElement) nextSection.children
														.get(nextSection.childrenNames.get(m));
												if (!field.myGUIs.isEmpty()) {
													if (((GUIObject) field.myGUIs.get(0)).visible) {
														if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
															((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																	.getComponent(0).requestFocus();
														else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																.requestFocus();
														foundVisible = true;
														break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									} else //nextSection is Multisekcja
									{
										if (((MultiSekcja) nextSection).myGUI.visible) {
											for (int x = 0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
												for (int m = 0; m < nextSection.childrenNames.size(); m++) {
													field = (ReportElement) nextSection.children
															.get(nextSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (((GUIObject) field.myGUIs.get(x)).visible) {
															if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
											if (foundVisible)
												break;
										}
									}
								}
								if (!foundVisible) {
									// l runs up to and including j, so this multisection is
									// searched again from instance 0. That can move focus to a
									// field before the caller.
									for (int l = 0; l < j + 1; l++) {
										ReportElement prevSection = (ReportElement) parent.children
												.get(parent.childrenNames.get(l));
										if (prevSection.myType.equals("Sekcja")) {
											if (prevSection.myGUIs.get(0).visible) {
												for (int m = 0; m < prevSection.childrenNames.size(); m++) {
													field = (ReportElement) prevSection.children
															.get(prevSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (((GUIObject) field.myGUIs.get(0)).visible) {
															if (((GUIObject) field.myGUIs.get(0)).componentHandle instanceof JPanel)
																((JPanel) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (((GUIObject) field.myGUIs.get(0)).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
										} else //prevSection is Multisekcja
										{
											if (((MultiSekcja) prevSection).myGUI.visible) {
												for (int x = 0; x < ((MultiSekcja) prevSection).currentNumOfSections; x++) {
													for (int m = 0; m < prevSection.childrenNames.size(); m++) {
														field = (ReportElement) prevSection.children
																.get(prevSection.childrenNames.get(m));
														if (!field.myGUIs.isEmpty()) {
															if (((GUIObject) field.myGUIs.get(x)).visible) {
																if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
																	((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																			.getComponent(0).requestFocus();
																else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
																		.requestFocus();
																foundVisible = true;
																break;
															}
														}
													}
													if (foundVisible)
														break;
												}
												if (foundVisible)
													break;
											}
										}
									}
								}
							}
						}
					}
				} else if (mode.equals("MultiSekcja")) {
					// "MultiSekcja" mode never leaves this multisection: later fields, then later
					// instances, then a wrap back to instance 0.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = (ReportElement) children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (((GUIObject) field.myGUIs.get(callerIndex)).visible) {
								if (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle instanceof JPanel)
									((JPanel) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (((GUIObject) field.myGUIs.get(callerIndex)).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						// Later instances are searched from their first field.
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = (ReportElement) children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (((GUIObject) field.myGUIs.get(x)).visible) {
										if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
											((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// x runs up to and including callerIndex. With the example above
						// (callerIndex 2, fields A to D), this tries instances 0, 1 and 2 starting
						// at A. When no other field is visible anywhere, focus lands back on the
						// caller's own field.
						for (int x = 0; x < callerIndex + 1; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = (ReportElement) children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (((GUIObject) field.myGUIs.get(x)).visible) {
										if (((GUIObject) field.myGUIs.get(x)).componentHandle instanceof JPanel)
											((JPanel) (((GUIObject) field.myGUIs.get(x)).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (((GUIObject) field.myGUIs.get(x)).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
				}
			}
			// Only the caller's own position is processed; this break ends the scan after the
			// first field whose elementId matches.
			break;
		}
	}

}

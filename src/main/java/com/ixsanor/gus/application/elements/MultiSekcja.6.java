package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * A report element made of repeated rows, each a checkbox plus a section built from the children
 * as a rows-by-cols grid in layout "S", "P" or "T". insertRow adds one row before the single
 * ticked row.
 */
public class MultiSekcja extends ReportElement {
	/**
	 * Selects how insertRow builds a row: "S", "P" or "T". Any other value gives an empty section.
	 */
	public String 	layout = "T";
	/**
	 * rows, cols, rowHeight, liczbaSekcji and maxLiczbaSekcji are kept as text and parsed with
	 * Integer.parseInt where they are used.
	 */
	public String 	rows = "3";
	public String 	cols = "3";
	/**
	 * Holds one ColumnProps per grid column, read by column index l in layouts "P" and "T".
	 */
	public Vector colProps = new Vector();
	/**
	 * Holds one FieldProps per grid cell in row-major order, read at k*cols+l in layouts "S" and
	 * "P". With 3 columns, row 1 column 2 is entry 5.
	 */
	public Vector 	fieldProps = new Vector();
	public String 	rowHeight = "28";
	public String 	liczbaSekcji = "3";
	public String 	maxLiczbaSekcji = "100";
	public GUIObject 	myGUI = null;
	/**
	 * Must equal the number of rows on screen and the size of myGUIs.
	 */
	public int    currentNumOfSections = 0;

	public void insertRow() {
		JPanel tPanel,rPanel,fPanel,sPanel,multiRowPanel;
		GridBagLayout    gridbag;
		GridBagConstraints c;
		int nameWidth,numWidth,height,fieldWidth;
		int boxWidth = 22;
		JPanel  multiPanel,bottomPane;
		GUIObject  gui;

		  // The limit is checked by equality against maxLiczbaSekcji, which is parsed on every
		  // call. A non-numeric value throws NumberFormatException.
		  if(currentNumOfSections == Integer.parseInt(maxLiczbaSekcji)) {
			  JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
				        "Maksymalna liczba wierszy multisekcji wynosi: " + maxLiczbaSekcji, // message
				        "Informacja o dodawaniu wierszy multisekcji", // title
				        JOptionPane.INFORMATION_MESSAGE);
			  return;
		  }

		  // numToRemove counts the ticked rows. Exactly one must be ticked, because the new row
		  // goes before it.
		  int numToRemove = 0,j,k,l;
		  int selectedPosition = 0;
		  JCheckBox bx;

			for(j=0; j<currentNumOfSections; j++) {
				// Component 0 of each row panel is its checkbox, because every row is built with
				// the checkbox added first. If several boxes are ticked, selectedPosition ends on
				// the last one, but that case is rejected below.
				bx = (JCheckBox)((JPanel)((GUIObject)myGUIs.get(j)).guiHandle).getComponent(0);
				if(bx.isSelected()) {
					numToRemove++;
					selectedPosition = j;
				}
			}

			if(numToRemove == 0) {
				JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
						"Wybierz pojedyncz\u0105 pozycj\u0119, przed kt\u00f3r\u0105 b\u0119dzie wstawiony nowy wiersz.", // message
						"Informacja o dodawaniu wierszy multisekcji", // title
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			if(numToRemove > 1) {
				JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
						"Jednorazowo można wstawić tylko pojedynczy wiersz.", // message
						"Informacja o dodawaniu wierszy multisekcji", // title
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		  
		  
		  tPanel = null;
		  rPanel = null;
		  fPanel = null;
		  sPanel = null;
		  multiRowPanel = null;
		  gridbag = new GridBagLayout();
		  numWidth = nameWidth = height = fieldWidth = 0;
		  
		  // The new row takes index j of the ticked row, so the ticked row and every row after it
		  // move down by one.
		  j = selectedPosition;
		      // ------------------------------------------
		      // Miejsce na utworzenie wiersza multisekcji
		      // ------------------------------------------
			      sPanel = new JPanel();
			      sPanel.setLayout(new BoxLayout(sPanel,BoxLayout.Y_AXIS));
												
			      if(layout.equals("S")) {
			          int numOfRows     = Integer.parseInt(rows);
			          int numOfCols     = Integer.parseInt(cols);
			          int fieldCounter  = 0;
			          String fieldId    = null; 
			          ReportElement field = null;
			          int numOfFields   = getNumOfChildren();
			          boolean valueRendered = true;
			          boolean nameRendered  = true;
			          boolean numRendered   = true;
			          gui = null;
			          
					  tPanel = new JPanel();
		              tPanel.setLayout(new BoxLayout(tPanel,BoxLayout.Y_AXIS));
			          for(k=0; k<numOfRows; k++) {
			              rPanel = new JPanel();
			              rPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));					              
			              for(l=0; l<numOfCols; l++) {
			                  if(fieldCounter < numOfFields) {
			                      fieldId = (String)childrenNames.get(fieldCounter);
			                      field = (ReportElement)children.get(fieldId);
			                      // A field's GUI is fetched once, when the previous field is
			                      // fully placed and all three flags are true. The flags then stay
			                      // false until its value lands, so its name and number may sit in
			                      // earlier skip cells.
			                      if(valueRendered && nameRendered && numRendered) {
			                	      gui   = getFieldGUItoInsert(field,j);
			                	      valueRendered = false;
			                	      nameRendered  = false;
			                	      numRendered   = false;
			                      }
					              int poz = k * Integer.parseInt(cols) + l;
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
					              nameWidth  = ((FieldProps)fieldProps.get(poz)).nameWidth;
					              numWidth   = ((FieldProps)fieldProps.get(poz)).numWidth;
					              height     = ((FieldProps)fieldProps.get(poz)).fieldHeight;
					              fieldWidth = ((FieldProps)fieldProps.get(poz)).fieldWidth;
					              // A skip cell never holds the field's value. It may carry the
					              // pending field's name or number, otherwise blank panels of the
					              // cell's sizes. fieldCounter does not advance, so the same field
					              // carries on into the next cell.
					              if(((FieldProps)fieldProps.get(poz)).skip) {
					            	  // -------------------------------------------------------
					            	  // Pole ma ustawioną własność "skip"
					            	  // -------------------------------------------------------
					            	  if(nameWidth > 0) {
					            		  if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel namePanel = gui.namePanel;
			                	                   fPanel.add(namePanel);        			                	   
			                                  }
			                       	          nameRendered = true;
			                               } else {
			                                  JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
		                            		  namePanel.setPreferredSize(new Dimension(nameWidth,height)); 
			                	              fPanel.add(namePanel);
			                              }
					            	  }
					            	  if(numWidth > 0) {
					            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel numPanel = gui.numPanel;
			                	                   fPanel.add(numPanel);        			                	   
			                                  }
			                       	          numRendered = true;
			                               } else {
			                                  JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
			                                  numPanel.setPreferredSize(new Dimension(numWidth,height));
			                	              fPanel.add(numPanel);
			                               }					            		  
					            	  }
					            	  // When the field is hidden or has no GUI, the whole cell is
					            	  // dropped, including any name or number panel just added to
					            	  // fPanel.
					            	  if(gui==null || !gui.visible) continue;
					            	  JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                      valuePanel.setPreferredSize(new Dimension(fieldWidth,height));
				  	                  fPanel.add(valuePanel);
					            	  rPanel.add(fPanel);					      	       
					              } else {
						              // A non-skip cell consumes the field: the value panel goes
						              // here, and the flags reset so the next cell fetches the
						              // next field. A hidden field is consumed without adding
						              // anything, so the row closes up.
						              if(gui != null && gui.visible) {
						                   if(nameWidth > 0) {
					            		      if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								                   JPanel namePanel = gui.namePanel;
				                	               fPanel.add(namePanel);
						       	               nameRendered = true;
				                              } else {
				                                  JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
			                            		  namePanel.setPreferredSize(new Dimension(nameWidth,height)); 
				                	              fPanel.add(namePanel);
				                              }
						                   }
						                   if(numWidth > 0) {
						            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								                   JPanel numPanel = gui.numPanel;
				                	               fPanel.add(numPanel);
						       	               numRendered = true;
				                              } else {
				                                  JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
				                                  numPanel.setPreferredSize(new Dimension(numWidth,height));
				                	              fPanel.add(numPanel);
				                               }					            		  
						                   }
				                           JPanel valuePanel = gui.valuePanel;
				  	                       fPanel.add(valuePanel);
						                   rPanel.add(fPanel);
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              } else {
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              }
					              }
			                  } else {
					              // Cells after the last field get blank panels. nameWidth,
					              // numWidth, height and fieldWidth keep the values of the last
					              // cell read, and are all 0 when there are no children.
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
				            	  if(nameWidth > 0) {
				            		      JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	      				                  namePanel.setPreferredSize(new Dimension(nameWidth,height));
				                	      fPanel.add(namePanel);
				                  }
				            	  if(numWidth > 0) {
			            		      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
      				                  numPanel.setPreferredSize(new Dimension(numWidth,height));
			                	      fPanel.add(numPanel);
			                      }					            		  
				            	  JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                  valuePanel.setPreferredSize(new Dimension(fieldWidth,height));
			  	                  fPanel.add(valuePanel);
				            	  rPanel.add(fPanel);					      	       		                  		                      
			                  }
			              }
			              tPanel.add(rPanel);
			          }
			          sPanel.add(tPanel);
			      } else if(layout.equals("P")) {
			          // This works like "S", but sizes come from colProps for column l and from
			          // rowHeight. A cell is added even when its field is hidden, as blank panels
			          // of the column's size.
			          int numOfRows     = Integer.parseInt(rows);
			          int numOfCols     = Integer.parseInt(cols);
			          int fieldCounter  = 0;
			          String fieldId    = null; 
			          ReportElement field = null;
			          int numOfFields   = getNumOfChildren();
			          boolean valueRendered = true;
			          boolean nameRendered  = true;
			          boolean numRendered   = true;
			          gui = null;
					  tPanel = new JPanel();
		              tPanel.setLayout(new BoxLayout(tPanel,BoxLayout.Y_AXIS));
			          for(k=0; k<numOfRows; k++) {
			              rPanel = new JPanel();
			              rPanel.setLayout(new BoxLayout(rPanel,BoxLayout.X_AXIS)); 					              
			              for(l=0; l<numOfCols; l++) {
			                  if(fieldCounter < numOfFields) {
			                      fieldId = (String)childrenNames.get(fieldCounter);
			                      field = (ReportElement)children.get(fieldId);
			                      if(valueRendered && nameRendered && numRendered) {
			                	      gui   = getFieldGUItoInsert(field,j);
			                	      valueRendered = false;
			                	      nameRendered  = false;
			                	      numRendered   = false;
			                      }
					              int poz = k * Integer.parseInt(cols) + l;
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
					              if(((FieldProps)fieldProps.get(poz)).skip) {
					            	  // -------------------------------------------------------
					            	  // Pole ma ustawioną własność "skip"
					            	  // -------------------------------------------------------
				            		  if(((ColumnProps)colProps.get(l)).name) {
					            		  if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel namePanel = gui.namePanel;
			                	                   fPanel.add(namePanel);        			                	   
			                                  } else {
			                                     JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
		                            		     namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight))); 
			                	                 fPanel.add(namePanel);
			                                  }
			                       	          nameRendered = true;
			                               } else {
			                                  JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                            		      namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight))); 
		                                      namePanel.setBorder(new EtchedBorder());
			                	              fPanel.add(namePanel);
			                              }
					            	  }
				            		  if(((ColumnProps)colProps.get(l)).num) {
					            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel numPanel = gui.numPanel;
			                	                   fPanel.add(numPanel);
			                                  } else {
			                                      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
				  				                  numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
			                	                  fPanel.add(numPanel);
			                                  }			                                  
			                       	          numRendered = true;
			                               } else {
		                                      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
			  				                  numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
		                                      numPanel.setBorder(new EtchedBorder());
			                	              fPanel.add(numPanel);
			                               }					            		  
					            	  }
					            	  if(gui != null && gui.visible) {
					            	     JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                         valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
                                         valuePanel.setBorder(new EtchedBorder());
				  	                     fPanel.add(valuePanel);
					            	     rPanel.add(fPanel);
					            	  } else {
				            	         JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                         valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
				  	                     fPanel.add(valuePanel);
				            	         rPanel.add(fPanel);
				            	      }					            	   
					              } else {
						              if(gui != null && gui.visible) {
				            		      if(((ColumnProps)colProps.get(l)).name) {
						                      if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								                   JPanel namePanel = gui.namePanel;
				                	               fPanel.add(namePanel);
						       	               nameRendered = true;
				                              } else {
						                          JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                            		          namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
	                            		          namePanel.setBorder(new EtchedBorder());
			                                      fPanel.add(namePanel);
			                                  }
						                   }
				            		       if(((ColumnProps)colProps.get(l)).num) {
						            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								                   JPanel numPanel = gui.numPanel;
				                	               fPanel.add(numPanel);
						       	               numRendered = true;
				                              } else {
		                                          JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                                          numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
		                                          numPanel.setBorder(new EtchedBorder());
			                	                  fPanel.add(numPanel);
			                                  }
						                   }
				                           JPanel valuePanel = gui.valuePanel;
				  	                       fPanel.add(valuePanel);
						                   rPanel.add(fPanel);
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              } else {
						                   fPanel = new JPanel();
						                   fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
				            		       if(((ColumnProps)colProps.get(l)).name) {
				                               JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                            		       namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
				                               fPanel.add(namePanel);
				                           }
				            		       if(((ColumnProps)colProps.get(l)).num) {
	     		                               JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                                       numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
	  				                           fPanel.add(numPanel);
			                                }					                		   
	     		                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
	  				                        valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
			  	                            fPanel.add(valuePanel);
						                    rPanel.add(fPanel);
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              }					            	   
					              }
			                  } else {
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
		            		      if(((ColumnProps)colProps.get(l)).name) {
                                     JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                                     namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
	  				                 fPanel.add(namePanel);
			                      }
		            		      if(((ColumnProps)colProps.get(l)).num) {
	     		                      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                              numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
	  				                  fPanel.add(numPanel);
			                      }					                		   
			                      JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
			                      valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
		  	                      fPanel.add(valuePanel);
			                      rPanel.add(fPanel);
			                  }
			              }
			              // Each grid row gets its own etched border.
			              rPanel.setBorder(new EtchedBorder());
			              tPanel.add(rPanel);
			          }
			          sPanel.add(tPanel);
			      } else if(layout.equals("T")) {
			          // There is one field per cell, in child order, with no skip cells.
			          // fieldCounter advances on every cell, so the grid shows the first rows*cols
			          // children.
			          int numOfRows     = Integer.parseInt(rows);
			          int numOfCols     = Integer.parseInt(cols);
			          int fieldCounter  = 0;
			          String fieldId    = null; 
			          ReportElement field = null;
			          int numOfFields   = getNumOfChildren();
					  tPanel = new JPanel();
		              tPanel.setLayout(new BoxLayout(tPanel,BoxLayout.Y_AXIS));
			          for(k=0; k<numOfRows; k++) {
			              rPanel = new JPanel();
			              rPanel.setLayout(new BoxLayout(rPanel,BoxLayout.X_AXIS));
			              for(l=0; l<numOfCols; l++) {
			                  if(fieldCounter < numOfFields) {
			                      fieldId = (String)childrenNames.get(fieldCounter);
			                      field = (ReportElement)children.get(fieldId);
								  fPanel = new JPanel();
									
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));

					              // The GUI is fetched for every cell. A visible one is added
					              // whole, through its guiHandle.
					              gui = getFieldGUItoInsert(field,j);
						          // pole niewidoczne: puste miejsce o rozmiarach kolumny
						          if(gui == null || !gui.visible) {
						              fPanel = new JPanel();
						              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
	            		              if(((ColumnProps)colProps.get(l)).name) {
	                                      JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                                      namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
		  				                  fPanel.add(namePanel);
				                      }
	            		              if(((ColumnProps)colProps.get(l)).num) {
			                              JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
			                              numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
		  				                  fPanel.add(numPanel);
				                      }					                		   
								      JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
								      // Without a name or number column, the blank value panel
								      // spans the column's full width; otherwise it spans
								      // valueWidth.
								      if(((ColumnProps)colProps.get(l)).name || ((ColumnProps)colProps.get(l)).num) {
								          valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
								      } else {
									      valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).width,Integer.parseInt(rowHeight)));
									  }
			  	                      fPanel.add(valuePanel);
			                          rPanel.add(fPanel);
					              } else {
					                  rPanel.add((Component)gui.guiHandle);
					              }
			                  } else {
			            	     fPanel = new JPanel();
					             fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
					         
		            		     if(((ColumnProps)colProps.get(l)).name) {
	                                 JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                                 namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
				                     fPanel.add(namePanel);
		                         }
		        		         if(((ColumnProps)colProps.get(l)).num) {
	     		                     JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                             numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
			  				         fPanel.add(numPanel);
	                             }					                		   

	                             JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
	      				         // Cells past the last child use the same blank sizing as a hidden
	      				         // field.
	      				         if(((ColumnProps)colProps.get(l)).name || ((ColumnProps)colProps.get(l)).num) {
	      				             valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
	      				         } else {
	      					         valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).width,Integer.parseInt(rowHeight)));
	      				         }
		  	                     fPanel.add(valuePanel);
		                         rPanel.add(fPanel);
				              }
			                  fieldCounter++;
			              }
			              rPanel.setBorder(new EtchedBorder());
			              tPanel.add(rPanel);						              
			          }
			          sPanel.add(tPanel);						              
			      }	

		              // tu tworzy wiersz multisekcji: pole wyboru + sekcja
		              multiRowPanel = new JPanel();
		              multiRowPanel.setLayout(new BoxLayout(multiRowPanel,BoxLayout.X_AXIS));
		              JCheckBox box = new JCheckBox();
		              Dimension boxdim = new Dimension();
		              // The checkbox has a fixed width of 22 and a preferred height of 0 from the
		              // empty Dimension, so the row height comes from the section.
		              box.setPreferredSize(new Dimension(boxWidth,boxdim.height));

		              // The checkbox must be the first child, because the selection scan at the
		              // top of insertRow takes component 0 of each row panel as its checkbox.
		              multiRowPanel.add(box);
		              multiRowPanel.add(sPanel);
		              
		              // The container holds one pair of components per section, in row order, with
		              // the bottom pane as its last child. currentNumOfSections, myGUIs and these
		              // pairs must stay in step.
		              multiPanel = (JPanel)myGUI.componentHandle;
		              gridbag = (GridBagLayout)multiPanel.getLayout();
		              // tu wyjmuję dolny panel, by potem dodać go ponownie pod wszystkimi wierszami
		              bottomPane = (JPanel)multiPanel.getComponent(multiPanel.getComponentCount()-1);

		              // The bottom pane is taken out so the new pair can go in at j*2 and j*2+1,
		              // and the bottom pane can be added back after all rows.
		              gridbag.removeLayoutComponent(bottomPane);
		              multiPanel.remove(bottomPane);
		              gridbag.layoutContainer(multiPanel);

		              // przesuwa kolejne wiersze o 1 pozycję dalej
		              for(k=j+1; k<=currentNumOfSections; k++) {
		                  // This loop runs before the new pair is inserted, so the component
		                  // indices are still the old ones. Each row is a pair, with the row panel
		                  // at 2*i and the right pane at 2*i+1, and old row k-1 is given gridy k.
		                  // With 4 sections and j = 1, old rows 1, 2 and 3 move to gridy 2, 3 and
		                  // 4. Inserting first would shift these indices by two and pick up the
		                  // wrong pairs.
		                  JPanel nextMultiRowPanel = (JPanel)multiPanel.getComponent(2*(k-1));
		            	  JPanel nextRightPane     = (JPanel)multiPanel.getComponent(2*(k-1)+1);
		            	  
		                  c = new GridBagConstraints();
                       
		                  c.gridx = 0;
		                  c.gridy = k;
		                  c.anchor = GridBagConstraints.NORTHWEST;
		                  c.ipadx = 1;
		                  c.ipady = 1;
		                  c.weightx = 0;
		                  c.weighty = 0;

		                  // GridBagLayout stores a copy of the constraints, so reusing c for the
		                  // right pane leaves the row panel's constraints unchanged.
		                  gridbag.setConstraints(nextMultiRowPanel,c);

		                  c.gridx = 1;
		                  c.gridy = k;
		                  c.anchor = GridBagConstraints.NORTHWEST;
		                  c.ipadx = 1;
		                  c.ipady = 1;
		                  c.weightx = 1;   // rozciagac w poziomie
		                  c.weighty = 0;

		                  gridbag.setConstraints(nextRightPane,c);
		                    		           
		              }
		              
		              c = new GridBagConstraints();
		              
		              c.gridx = 0;
		              c.gridy = j;
		              c.anchor = GridBagConstraints.NORTHWEST;
		              c.ipadx = 1;
		              c.ipady = 1;
		              c.weightx = 0;
		              c.weighty = 0;

		              // Index j*2 puts the row panel in its pair slot, and its right pane follows
		              // at j*2+1.
		              gridbag.setConstraints(multiRowPanel,c);

		              // tu dodaje nowy wiersz multisekcji
		              multiPanel.add(multiRowPanel,c,j*2);

		              c.gridx = 1;
		              c.gridy = j;
		              c.anchor = GridBagConstraints.NORTHWEST;
		              c.ipadx = 1;
		              c.ipady = 1;
		              c.weightx = 1;   // rozciagac w poziomie
		              c.weighty = 0;

                      JPanel rightPane = new JPanel();
              	      gridbag.setConstraints(rightPane,c);
	
                      multiPanel.add(rightPane,c,j*2+1);
		              
		              // i stawiam dolny panel pod wszystkimi wierszami
		              c = new GridBagConstraints();
		              
		              c.gridx = 0;
		              // This is computed before currentNumOfSections is incremented. After the
		              // insert, rows occupy gridy 0 to currentNumOfSections, so the bottom pane
		              // lands directly under the last row. Its weighty of 1 gives it the leftover
		              // height, since every row has weighty 0.
		              c.gridy = currentNumOfSections+1;
		              c.anchor = GridBagConstraints.NORTHWEST;
		              c.ipadx = 1;
		              c.ipady = 1;
		              c.weightx = 0;
		              c.weighty = 1;

		              gridbag.setConstraints(bottomPane,c);
		              multiPanel.add(bottomPane);

		              
		              multiPanel.getLayout().layoutContainer(multiPanel);

		              // myGUIs indexes recalculation
		              myGUIs.add(j,new GUIObject(multiRowPanel,sPanel));
		              currentNumOfSections++;

					  //** define the preferred size of the scroll pane
					  JScrollPane multiScroll = (JScrollPane)multiPanel.getParent().getParent();
					  // The visible height in rows is liczbaSekcji, with 0 treated as 1, but never
					  // more than the rows that exist. With a row preferred height of 40, a bottom
					  // pane of 20 and liczbaSekcji 3, five rows give (40+1)*3+20+3 = 146, and two
					  // rows give 41*2+20+3 = 105.
					  int maxVerticalSizeFactor = Integer.parseInt(liczbaSekcji); 
					  int verticalSizeFactor = maxVerticalSizeFactor;
			  		  if(verticalSizeFactor == 0) verticalSizeFactor = 1;
					  if(currentNumOfSections <= verticalSizeFactor)
						  verticalSizeFactor = currentNumOfSections;
					  
                      multiScroll.setPreferredSize(new Dimension(multiRowPanel.getPreferredSize().width+22,
                            (multiRowPanel.getPreferredSize().height+1)*verticalSizeFactor+bottomPane.getPreferredSize().height+3)); 

					  // The page's scroll pane is expected four levels up. validate re-lays it out
					  // so the new preferred size takes effect.
					  JScrollPane pageScrollPane = (JScrollPane)multiScroll.getParent().getParent().getParent().getParent();
					  pageScrollPane.validate();
		    
			          ReportElement ele;
					  // Each child element is given the section count after the increment, so the
					  // count includes the inserted row.
					  Iterator ite = childrenNames.iterator();
					  while(ite.hasNext())
					  {
						 ele = (ReportElement)children.get((String)ite.next());
					  	 ele.resetListenersIndexValues(currentNumOfSections);
					  }
					  
					  recalculate();						              
		              // Afterwards, focus goes to the first child's GUI at selectedPosition, the
		              // index the new row was inserted at. childrenNames.get(0) throws when there
		              // are no children. The moved row's checkbox stays ticked.
		              refresh();
		              
					  // by wybrać początkowy element
                      ReportElement field = (ReportElement)children.get(childrenNames.get(0));
                 	  ((Component)((GUIObject)field.myGUIs.get(selectedPosition)).componentHandle).requestFocus();
	    } 
}

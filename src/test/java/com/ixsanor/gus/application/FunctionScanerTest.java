/*
 * Compiles a small annotated class at set-up, packs it into a jar in the functions folder and only
 * then starts the program, so that start-up can find it. The test checks that the scanner
 * registered it under its class name, then parses and evaluates a formula calling it on the event
 * thread. The jar and folder are removed after the class.
 */
package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.dynamiccode.FunctionScaner;
import com.ixsanor.gus.application.utils.AnalizatorSkladni;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A custom function in a jar under the data folder's functions folder is found at start-up and
 * can be called from a formula.
 */
public class FunctionScanerTest extends AppTestSupport
{
    /**
     * Relative, so it resolves against the working directory the program is started in.
     */
    private static final File FUNCTIONS = new File("functions");

    @BeforeClass
    public static void start() throws Exception
    {
        // The source and class file stay in a temporary directory; only the class bytes are copied
        // into the jar.
        File src = Files.createTempDirectory("fn").toFile();
        File java = new File(src, "Podwoj.java");
        Files.writeString(java.toPath(), "import com.ixsanor.gus.application.custom.*;\n"
                + "@FunctionAnnotation(argsType = {\"Double\"}, returnType = \"Double\")\n"
                + "public class Podwoj implements FunctionInterface {\n"
                + "  public Object execute(Object[] args, FunctionRequest request) { return 2 * (Double) args[0]; }\n"
                + "}\n");
        // The compiler returns 0 on success; the test's own class path is passed so the imported
        // annotation and interface resolve.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", src.getPath(), java.getPath()));
        FUNCTIONS.mkdir();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(FUNCTIONS, "podwoj.jar"))))
        {
            // The entry sits at the jar root, matching a class declared in the default package.
            jar.putNextEntry(new JarEntry("Podwoj.class"));
            jar.write(Files.readAllBytes(new File(src, "Podwoj.class").toPath()));
        }
        // Must follow the jar's creation, since the function is looked for at start-up.
        startProgram();
    }

    @AfterClass
    public static void cleanUp()
    {
        // The jar goes first because File.delete does not remove a directory that still has
        // entries.
        new File(FUNCTIONS, "podwoj.jar").delete();
        FUNCTIONS.delete();
    }

    @Test
    public void formulaCallsCustomFunctionFromJar() throws Exception
    {
        // The key is the class's simple name, the same name the formula calls.
        assertTrue(FunctionScaner.getInstance().customFunctions.containsKey("Podwoj"));
        Object value = onEdt(() -> {
            AnalizatorSkladni parser = new AnalizatorSkladni();
            // On failure the parser's errorMsg becomes the assertion message.
            assertTrue(parser.errorMsg, parser.parseFormula("Podwoj(21) + 1", null, view.sprawozdanie, "CHECK", "DOUBLE", 0));
            // Podwoj(21) gives 2 * 21 = 42, plus 1 gives 43.0, which the zero delta requires
            // exactly.
            return parser.optimizeNodes(parser.rootCalculationNode).calculateValue(0);
        });
        assertEquals(43.0, (Double) value, 0.0);
    }
}

import static org.junit.Assert.assertEquals;

import Venus.UPSnmp;

import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CSVImporter's nodi.tree (its file names are plain relative names outside Windows)
 * loaded by PowerNETGuard's main window (the map line, then one line per node).
 */
public class CSVImporterTreeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File csv = new File("C:\\Users\\utente\\Documents\\nodi2.csv");
    File tree = new File("C:\\Users\\utente\\Documents\\nodi.tree");

    @Test
    public void importedTreeLoadsAsATree() throws Exception {
        Files.write(csv.toPath(), "UPS 1;Riello;Sentinel Dual;3000 VA;floor 1;rack 4;127.0.0.1\n".getBytes());
        CSVImporter.main(new String[0]);

        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        UPSnmp.g.loadSelectedTree(tree.getPath());
        // the first commit's field separators are blank: a node line is one field, and the loader passes over it
        assertEquals("..UPS 1127.0.0.1161162null000000publicprivate10Riello_newline_Sentinel Dual_newline_3000 VA"
                + "_newline_floor 1_newline_rack 4", Files.readAllLines(tree.toPath()).get(3));
        assertEquals(0, UPSnmp.g.getTrueRootNode().getChildCount());
    }

    @Test
    public void aBlankLineIsPassedOver() throws Exception {
        Files.write(csv.toPath(), "UPS 1;Riello;Sentinel Dual;3000 VA;floor 1;rack 4;127.0.0.1\n\n".getBytes());
        CSVImporter.main(new String[0]);
        assertEquals(4, Files.readAllLines(tree.toPath()).size());
    }

    @After
    public void tearDown() {
        csv.delete();
        tree.delete();
        for (Window w : Window.getWindows()) w.dispose();
    }
}

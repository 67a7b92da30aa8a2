/*
 * Converts a semicolon-separated node list into a text tree file. Each row with at least seven
 * fields becomes one node line: the first field is the name, the next five are joined with a
 * _newline_ marker as the description, and the seventh is the ip, with fixed values between them.
 * Fields past the seventh are ignored. Lines build up in one buffer after a header and an image
 * path, and the file is written once at the end.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.StringTokenizer;

/** Importa da un db CSV per i nodi di Netguard
 */

public class CSVImporter {
    public static void main(String[] args) throws Exception{
        System.out.println("CSV Importer for PowerNETGuard");
        BufferedReader in=new BufferedReader(new FileReader(new File("C:\\Users\\utente\\Documents\\nodi2.csv")));
        FileOutputStream out = new FileOutputStream("C:\\Users\\utente\\Documents\\nodi.tree");
        String line;
        int i=0;
        StringBuffer sout = new StringBuffer("<?xml version=\"0.5.3\" encoding=\"utf-8\" ?>\n");
        sout.append("img/worldmap.jpg\n");
        sout.append("");
        // Rows are numbered on the console from 0, and skipped rows are counted too.
        while ((line=in.readLine())!=null) {
            System.out.println(i++);
            StringTokenizer st = new StringTokenizer(line,";");
            if (st.countTokens() < 7) { // a blank line or a short row: no node
                System.out.println("SKIPPED:"+line);
                continue;
            }
            String name = st.nextToken();
            System.out.println("NAME:"+name);
            // StringTokenizer merges consecutive delimiters, so an empty field shifts every later
            // value one place left, and a row with empty fields may fall under seven tokens and be
            // skipped.
            String descr=st.nextToken()+"_newline_"+st.nextToken()+"_newline_"+st.nextToken()+"_newline_"+st.nextToken()+"_newline_"+st.nextToken();
            System.out.println("INFO:"+descr);
            String ip=st.nextToken();
            System.out.println(""+ip);


            // Each node starts on a new line with two dots before its fields.
            sout.append('\n');
            sout.append('.');
            sout.append('.');
            sout.append("");
            // Fixed values sit between the ip and the description, so every node line has the same
            // field order.
            sout.append(new StringBuilder().append(name).append("").append(ip).append("")
                    .append(161).append("").append(162).append("").append("null").append("")
                    .append(0).append("").append(0).append("").append("0").append("").append("0")
                    .append("").append("0").append("").append("0").append("").append("public").append("")
                    .append("private").append("").append(10).append("").append(descr).toString());

        }
        // String.getBytes() encodes with the platform default charset.
        out.write(sout.toString().getBytes());
        out.close();
    }
}

/*
 * Prints each token of s, parsed as a hexadecimal number, as the character with that code.
 */
import java.util.StringTokenizer;

public class HEXDecoder {
    static String s="";
    public static void main(String[] args) {
        StringTokenizer st = new StringTokenizer(s,"");
        while (st.hasMoreTokens()) decode(st.nextToken());
    }
    static char decode(String s) {
        int c=Integer.parseInt(s,16);
        System.out.print((char)c);
        return (char)c;
    }

}

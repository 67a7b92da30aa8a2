/*
 * Times a counting loop and prints the elapsed time and a score. The -millis argument selects
 * millisecond timing; otherwise nanosecond timing is used. The user picks a digit from 1 to 9, and
 * each step up cuts the loop count tenfold.
 */
import java.io.IOException;

public class JBenchMark {
 public static void main(String[] args) throws IOException {
  for (String argv : args) {
   if (argv.equals("-millis")) {
    System.out.println("Java Benchmark Milli by Luca Bianchi\n");
    System.out.println("Scegli il test da 1 a 9:\n");
    System.out.println("1 Preciso ma lento");
    System.out.println("9 Grossolano ma velocissimo");
    // Key '1' (0x31) gives test 0 and the full 2,100,000,000 passes; '3' gives 2, and the compound
    // division leaves 21,000,000.
    int test = System.in.read()-0x31;
    int count = 2100000000;
    count /= Math.pow(10, test);
    int a=0;
    System.out.println("\n\nNow running...");
    double time = (double)System.currentTimeMillis();
    for (int i=0;i<count;i++) {
     a+=2345;
    }
    time = (double)System.currentTimeMillis()-time;
    // under a millisecond counts as one, the clock's step
    double marks = ((double)count*0.0063007498779784)/Math.max(time,1);
    System.out.println("Elapsed: "+(int)time+"\nJava marks: "+(int)marks);
    return;
   }
  }
  System.out.println("Java Benchmark Nano by Luca Bianchi\n");
  System.out.println("Scegli il test da 1 a 9:\n");
  System.out.println("1 Preciso ma lento");
  System.out.println("9 Grossolano ma velocissimo");
  int test = System.in.read()-0x31;
  int count = 2100000000;
  count /= Math.pow(10, test);
  int a=0;
  System.out.println("\n\nNow running...");
  double time = (double)System.nanoTime();
  for (int i=0;i<count;i++) {
   a+=2345;
  }
  time = (double)System.nanoTime()-time;
  double marks = ((double)count*6300.7498779784)/time;
  System.out.println("Elapsed: "+(int)time+"\nJava marks: "+(int)marks);
 }
}

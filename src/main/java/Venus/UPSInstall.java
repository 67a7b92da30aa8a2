/*
 * Declares an empty public class in package Venus, with no members.
 */
package Venus;

public class UPSInstall{
}

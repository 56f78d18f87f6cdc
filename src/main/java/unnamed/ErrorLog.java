/*
 * Prints each error message to standard output after an ERROR prefix.
 */
package unnamed;

public final class ErrorLog
{
    
    
    public static void logError(String text)
    {
        System.out.println("ERROR >> " + text);
    }



}

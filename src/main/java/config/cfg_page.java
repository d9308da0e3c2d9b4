/*
 * Page indices: main pages take 0 to 4, and the PAGE_MY_ group reuses 2 to 4, so one number can
 * mean two pages.
 */
package config;

public class cfg_page
{
    public static final short PAGE_FEED = 0;

    public static final short PAGE_SQURE = 1;

    public static final short PAGE_RECOMMAND = 2;

    public static final short PAGE_NOTIFY = 3;

    public static final short PAGE_PROFILE = 4;
    
    public static final short PAGE_MY_MUZZIK = 2;
 
    public static final short PAGE_MY_LIKE = 3;
    
    public static final short PAGE_MY_RECOMMAND_EX = 4;
}

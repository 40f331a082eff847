package lib.utils;

/**
 * The product's settings that go with requests to the app's servers.
 */
public class ProductConfig {

    /** The product's id on the servers (the log upload sends it); 0 until the app sets it. */
    public static int productId;
}

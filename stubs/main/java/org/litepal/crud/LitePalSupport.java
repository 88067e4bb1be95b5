// Stand-in for the LitePal library: a small working replacement written from the app's calls.
package org.litepal.crud;

/**
 * Base class of the app's saved records. The app keeps them with Gson, so this class has no fields
 * (Gson would write them too).
 */
public abstract class LitePalSupport {
}

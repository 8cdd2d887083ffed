/*
 * Declares no methods, so it only names a type for implementors.
 */
package au.com.quanedor.jim.io.metadata;

public interface Registry {
}

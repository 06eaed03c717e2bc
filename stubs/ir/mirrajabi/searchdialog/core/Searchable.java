// Stand-in for ir.mirrajabi's search dialog library, which no registry serves: only the member
// that the app's search models implement.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}

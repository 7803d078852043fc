/*
 * Abstract base whose subclasses implement a package-private setEnabled toggle.
 */
package app.ui;

public abstract class SwitchBase {
    abstract void setEnabled(boolean enabled);
}

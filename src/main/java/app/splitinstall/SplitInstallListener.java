/*
 * Marker type for split install state listeners; it adds nothing to StateListener.
 */
package app.splitinstall;

import listeners.StateListener;

public interface SplitInstallListener extends StateListener {
}

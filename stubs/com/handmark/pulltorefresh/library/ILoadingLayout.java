/* Stand-in for the handmark PullToRefresh library, modified fork (not served by any registry): a small
   working replacement with only the members this app calls. */
package com.handmark.pulltorefresh.library;

/**
 * The texts of the pull indicators.
 */
public interface ILoadingLayout {

    /**
     * Sets the second line of the indicators, e.g. when the list was last refreshed.
     */
    void setLastUpdatedLabel(CharSequence label);
}

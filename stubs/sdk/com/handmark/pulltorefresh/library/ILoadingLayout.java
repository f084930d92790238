// Stand-in for the pull-to-refresh list library: the texts an indicator shows while it is pulled,
// past the point of release, and while refreshing, with a line for the last update under them.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setLastUpdatedLabel(CharSequence label);
}

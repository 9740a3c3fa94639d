// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the pull-down header (this stand-in draws none and passes null).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}

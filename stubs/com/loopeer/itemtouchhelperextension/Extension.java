// Stand-in for com.loopeer.itemtouchhelperextension: a view holder whose row opens by its action width.
package com.loopeer.itemtouchhelperextension;

public interface Extension {
    float getActionWidth();
}

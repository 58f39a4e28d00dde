/*
 * Declares navigation over primary fragment pages: push, pop, select a page at top, or pop then
 * push.
 */
package com.lorvator.client;

import com.lorvator.service.model.AvailablePage;

public interface ContentManager {
    public void pushPrimaryFragmentPage(AvailablePage page);
    public void popPrimaryFragmentPage();
    public void selectPrimaryFragmentPageTop(AvailablePage page);
    public void popAndPushPrimaryFragmentPage(AvailablePage page);
}

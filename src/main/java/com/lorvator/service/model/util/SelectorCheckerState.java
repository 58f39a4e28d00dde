/*
 * Checks a checkbox when some attachment in the list was sent by the current user, matched by user
 * token, and has the given action type; otherwise it is unchecked.
 */
package com.lorvator.service.model.util;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.service.model.ArticleAttachment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SelectorCheckerState {

    private SelectorCheckerState() { }

    public static void setCheckedState(CheckBox checkBox, List<ArticleAttachment> attachments, @NotNull final String actionType) {
        // A null list leaves the checkbox unchanged, while an empty list unchecks it.
        if (attachments != null) {
            boolean isChecked = false;
            LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
            String userToken = lorvatorUser != null ? lorvatorUser.getUserToken() : null;
            for (ArticleAttachment attachment : attachments) {
                // TextUtils.equals treats two nulls as equal, so with no current user an
                // attachment whose sender token is null still matches.
                if ((TextUtils.equals(userToken, attachment.getFromToken())) && actionType.equals(attachment.getAttachmentType())) {
                    isChecked = true;
                    break;
                }
            }
            checkBox.setChecked(isChecked);
        }
    }

}

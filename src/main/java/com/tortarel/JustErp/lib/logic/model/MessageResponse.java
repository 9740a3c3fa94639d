/*
 * Carries a list of Msg entries in one public field, which stays null until assigned.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

public class   MessageResponse {
    public List<Msg> msg;
}

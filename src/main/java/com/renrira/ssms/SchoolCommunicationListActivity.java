package com.renrira.ssms;

/**
 * The school's communications: the same list, opening each thread read-only, with no compose
 * action.
 */
public class SchoolCommunicationListActivity extends CommunicationListActivity {

    @Override
    protected boolean isCommunication() {
        return false;
    }
}

package com.zallador.cis.workplace;

/**
 * STAND-IN for an activity of the CIS multi-frame workplace.
 */
public interface IMFWorkplaceActivity {

    String getSubsessionId();

    String getAdapterClassName();

    String getPageApplication();
}

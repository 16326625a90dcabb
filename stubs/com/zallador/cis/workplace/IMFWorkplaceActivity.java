package com.zallador.cis.workplace;

/**
 * STAND-IN for an activity of the CIS multi-frame workplace (CIS cannot be had here).
 */
public interface IMFWorkplaceActivity {

    String getSubsessionId();

    String getAdapterClassName();

    String getPageApplication();
}

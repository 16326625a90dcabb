package com.zallador.cis.workplace;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the CIS multi-frame workplace: its current activities,
 * held in memory; {@link Workplace} is the one the stand-in provides.
 */
public interface IMFWorkplace extends IWorkplace {

    IMFWorkplaceActivity[] findCurrentActivities();

    /** The workplace of the stand-in: activities are added as pages are opened. */
    class Workplace implements IMFWorkplace {

        private final List<IMFWorkplaceActivity> activities = new ArrayList<>();

        public synchronized void addActivity(String subsessionId, String adapterClassName, String pageApplication) {
            activities.add(new IMFWorkplaceActivity() {
                public String getSubsessionId() {
                    return subsessionId;
                }

                public String getAdapterClassName() {
                    return adapterClassName;
                }

                public String getPageApplication() {
                    return pageApplication;
                }
            });
        }

        public synchronized IMFWorkplaceActivity[] findCurrentActivities() {
            return activities.toArray(new IMFWorkplaceActivity[0]);
        }
    }
}

/*
 * Holds one shared AnalyticsDataMapper_Factory, created once when the class is first initialized.
 */
package app.analytics;

import com.melravel.reefcolor.utils.analytics.AnalyticsDataMapper_Factory;

public abstract class AnalyticsFactories {
    public static final AnalyticsDataMapper_Factory dataMapperFactory;

    static {
        dataMapperFactory = new AnalyticsDataMapper_Factory();
    }

}

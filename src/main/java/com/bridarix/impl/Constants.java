/*
 * Shared constants: the system database name, a region property key and its default value, an
 * option prefix, the names of the deployment templates, a template version value and an enforcer
 * configuration key.
 */
package com.bridarix.impl;

public interface Constants {

    String NUO_SYSDB_NAME = "bridarix_system";

    String REGION_PROP = "region";

    String DEFAULT_REGION = "DEFAULT_REGION";

    String OPTION_PREFIX = "--";

    String SINGLE_HOST_TEMPLATE = "Single Host";

    String MINIMALLY_REDUNDANT_TEMPLATE = "Minimally Redundant";

    String MULTI_HOST_TEMPLATE = "Multi Host";

    String GEO_DISTRIBUTED_TEMPLATE = "Geo-distributed";

    String UNMANAGED_TEMPLATE = "UnmanagedTemplate";

    int UNKNOWN_TEMPLATE_VERSION = -1;

    String ENABLE_ENFORCER_CONFIG_KEY = "bridarix_enforcer";
}

package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.Comparator;

/**
 * Comparator: the higher level will be favor.
 * if the o1's level is higher, returns  < 0
 */
public class ConfigurationsComparator implements Comparator<AbstractConfigurations> {
	@Override
	public int compare(AbstractConfigurations o1, AbstractConfigurations o2) {
		// Descending by level: levels 5 and 2 give 2 - 5 = -3, so level 5 sorts first.
		return o2.getCategoryLevel() - o1.getCategoryLevel();
	}
}

/*
 * Registers a SpringUtil bean and a DicUtil bean built around the IDicService that the context
 * supplies.
 */
package org.dalsania.core.tool.config;

import org.springframework.context.annotation.Bean;
import org.dalsania.core.tool.dic.DicUtil;
import org.dalsania.core.tool.dic.IDicService;
import org.dalsania.core.tool.utils.SpringUtil;

public class ToolConfiguration {
	@Bean
	public SpringUtil springUtil() {
		return new SpringUtil();
	}

	@Bean
	public DicUtil dicUtil(IDicService dicService) {
		return new DicUtil(dicService);
	}
}

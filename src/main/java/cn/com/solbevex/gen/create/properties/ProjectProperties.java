/*
 * Holds generator settings bound from thinker.project.* keys; strategy and DAO choice are plain
 * strings defaulting to enum names, so callers compare them by name.
 */
package cn.com.solbevex.gen.create.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "thinker.project")
public class ProjectProperties {
	private String			parentName;
	private String[]		moduleNames;
	private String[]		sdkNames;
	private boolean			distributed;
	private String			genStrategy	= GenStrategy.BOTH.name();
	private String			daoChoice	= DaoChoice.JPA.name();
	private String			eurekaServer;
	private String			outputDir;
	private String			templateDir;
	private String			thinFrameVersion;

	public static enum GenStrategy {
		PARENT, CHILDREN, BOTH
	}

	public static enum DaoChoice {
		JPA, MYBATIS, BOTH
	}

	/**
	 * Written out because Lombok names a primitive boolean getter isDistributed, while the
	 * generator calls getDistributed.
	 */
	public boolean getDistributed() {
		return distributed;
	}
}

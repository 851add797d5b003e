package cn.com.solbevex.gen.create.service;

import java.io.IOException;

/**
 * Generates the project skeleton from the templates and the configured properties.
 */
public interface IProjectService {
	/**
	 * Build Dynamic Project
	 * 
	 * @throws IOException
	 */
	void build() throws IOException;
}

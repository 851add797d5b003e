/*
 * Generates a project skeleton by rendering Velocity templates into an output folder. build
 * chooses which template folders to render from the strategy and module list. excute lists the
 * entries under one folder, taken either from the classpath templates tree or from a configured
 * directory on disk. createFile turns each template path into an output path by swapping the
 * template root for the output folder and filling the @_parentName and @_moduleName placeholders,
 * then renders it with all properties as variables.
 */
package cn.com.solbevex.gen.create.service.impl;

import cn.com.solbevex.gen.create.properties.ProjectProperties;
import cn.com.solbevex.gen.create.service.IProjectService;
import cn.com.solbevex.tools.BeanUtils;
import cn.com.solbevex.tools.ExceptionUtils;
import cn.com.solbevex.tools.FileUtils;
import cn.com.solbevex.tools.StringUtils;
import cn.com.solbevex.tools.VelocityUtils;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Service;

@Service
@EnableConfigurationProperties(ProjectProperties.class)
public class ProjectServiceImpl implements IProjectService {

	private final static Logger	log	= LoggerFactory.getLogger(ProjectServiceImpl.class);

	@Autowired
	private ProjectProperties	properties;

	@Override
	public void build() throws IOException {
		String[] moduleNames = properties.getModuleNames();
		// Checked before the strategy, so even a parent-only run fails without module names.
		if (ArrayUtils.isEmpty(moduleNames)) {
			throw new RuntimeException("Module Name Must Set Value !");
		}

		String[] sdkNames = properties.getSdkNames();

		String genStrategy = properties.getGenStrategy();

		// Matched ignoring case; BOTH and any unrecognised value fall through to the last branch,
		// which renders the parent and then every module.
		if (ProjectProperties.GenStrategy.PARENT.name().equalsIgnoreCase(genStrategy)) {
			excute("", "@_parentName");

		} else if (ProjectProperties.GenStrategy.CHILDREN.name().equalsIgnoreCase(genStrategy)) {
			for (String moduleName : moduleNames) {
				excute(moduleName, "@_moduleName");
				// A module also listed in sdkNames gets the @_moduleName-sdk templates as well; a
				// null sdkNames contains nothing.
				if (ArrayUtils.contains(sdkNames, moduleName)) {
					excute(moduleName, "@_moduleName-sdk");
				}
			}

		} else {
			excute("", "@_parentName");
			for (String moduleName : moduleNames) {
				excute(moduleName, "@_moduleName");
				if (ArrayUtils.contains(sdkNames, moduleName)) {
					excute(moduleName, "@_moduleName-sdk");
				}
			}
		}
	}

	private void excute(String moduleName, String suffix) throws IOException {
		String templateDir = properties.getTemplateDir();
		if (StringUtils.isBlank(templateDir)) {
			if (StringUtils.isNotBlank(suffix)) {
				templateDir = "classpath*:templates/" + suffix + "/**";
			} else {
				templateDir = "classpath*:templates/**";
			}
			ResourcePatternResolver ctx = new PathMatchingResourcePatternResolver();
			Resource[] resources = ctx.getResources(templateDir);

			if (null == resources) {
				log.error(">>>>>>>>>>>> 没有找到资源文件 <<<<<<<<<<<<<<<<<<");
				return;
			}

			List<Resource> resourcesList = Lists.newArrayList(resources);

			resourcesList.forEach(r -> {
				String templateName = null;
				try {
					// the URI also names templates inside a jar, where getFile fails
					templateName = r.getURI().getSchemeSpecificPart();
				} catch (IOException e) {
					log.error(ExceptionUtils.getStackTraceAsString(e));
				}
				createFile(moduleName, templateName);
			});

		} else {
			if (StringUtils.isNotBlank(suffix)) {
				templateDir = templateDir + "/" + suffix;
			}
			// Both filters accept everything, so files in all nested folders are rendered.
			Collection<File> templates = FileUtils.listFiles(new File(templateDir), TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);

			templates.forEach(template -> {
				String templateName = FilenameUtils.separatorsToUnix(template.getPath());
				createFile(moduleName, templateName);
			});
		}
	}

	private void createFile(String moduleName, String templateFile) {

		// Skips directories matched by the classpath pattern and any file without an extension.
		if (StringUtils.isBlank(FilenameUtils.getExtension(templateFile))) {
			return;
		}

		// bootstrap.yml is generated only for distributed projects.
		if (!properties.getDistributed() && FilenameUtils.getName(templateFile).equalsIgnoreCase("bootstrap.yml")) {
			return;
		}

		log.info(">>>>>>>>>>>>templateName:" + templateFile + "<<<<<<<<<<<<<<<<<<");

		String parentName = properties.getParentName();

		templateFile = FilenameUtils.separatorsToUnix(templateFile);

		// position right after the template root: the configured template folder, or the classpath's "templates"
		int i = StringUtils.isNotBlank(properties.getTemplateDir()) ? FilenameUtils.separatorsToUnix(new File(properties.getTemplateDir()).getPath()).length()
				: templateFile.indexOf("templates/@_") + 9;

		// Example: for .../classes/templates/@_moduleName/pom.xml the root is
		// .../classes/templates.
		String templateDir = templateFile.substring(0, i);

		String outputDir = properties.getOutputDir();
		outputDir = FilenameUtils.separatorsToUnix(outputDir);
		if (org.apache.commons.lang3.StringUtils.isBlank(outputDir)) {
			outputDir = "./";
		}

		// Module and SDK templates go under a folder named after the parent, since
		// @_moduleName-sdk also contains @_moduleName.
		if (templateFile.contains("@_moduleName")) {
			outputDir = outputDir + File.separator + parentName;
		}

		Map<Object, Object> projectConfig = BeanUtils.Bean2Map(properties);
		projectConfig.put("moduleName", moduleName);

		// Every property plus the current moduleName becomes a template variable, and StringUtils
		// is exposed so templates can call its static methods.
		VelocityContext context = new VelocityContext(projectConfig);
		context.put("StringUtils", StringUtils.class);
		String outputFile = StringUtils.replaceOnce(templateFile, templateDir, outputDir);

		String parentNameLower = StringUtils.lowerCase(parentName);
		String moduleNameLower = StringUtils.lowerCase(moduleName);

		// Paths holding both placeholders get the parent name lowercased everywhere; otherwise
		// only the first @_parentName is replaced, keeping its case.
		if (outputFile.contains("@_parentName") && outputFile.contains("@_moduleName")) {
			outputFile = outputFile.replaceAll("@_parentName", parentNameLower);
		} else {
			outputFile = outputFile.replaceFirst("@_parentName", parentName);
		}

		// Example on a Unix system: output dir out, parent Shop, module Order and template
		// .../templates/@_moduleName/pom.xml give out/Shop/@_moduleName/pom.xml, then
		// out/Shop/Order/pom.xml; any later @_moduleName becomes order.
		outputFile = outputFile.replaceFirst("@_moduleName", moduleName).replaceAll("@_moduleName", moduleNameLower);
		log.info(String.format("生成文件：%s", outputFile));

		if (StringUtils.isNotBlank(properties.getTemplateDir())) {
			VelocityUtils.instance().absPathToFile(context, templateFile, outputFile);
		} else {
			// Turns the resolved location back into a name starting at templates, so the template
			// is loaded by its classpath-relative name.
			templateFile = templateFile.replace(templateDir, "templates");
			VelocityUtils.instance().classPathToFile(context, templateFile, outputFile);
		}
	}
}

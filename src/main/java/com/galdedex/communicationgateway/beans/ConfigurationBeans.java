/*
 * Provides the Spring bean that holds the client's properties, loaded from the first of several
 * locations that works. The order is: a folder named by the COMMUNICATION_PROPERTY_FILES
 * environment variable, a default folder, the class loader's resource lookup, then each classpath
 * entry treated as a directory. Each attempt goes through getConfiguration, which turns any load
 * failure into null so the next location is tried. The injected reloading strategy is attached to
 * the configuration that loads. If every location fails, bean creation fails with an exception.
 */
package com.galdedex.communicationgateway.beans;

import java.io.File;
import java.net.URL;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

import com.galdedex.communicationgateway.common.CommunicationGatewayClientConstants;

@Configuration
public class ConfigurationBeans {
	private static final Logger logger = Logger.getLogger(ConfigurationBeans.class);

	@Autowired
	private FileChangedReloadingStrategy configReloadingStrategy;

	@Bean
	public PropertiesConfiguration communicationGatewayClientConfig() throws Exception {
		PropertiesConfiguration communicationGatewayClientConfig = null;
		String propsFolderPath = System.getenv("COMMUNICATION_PROPERTY_FILES");
		if (!StringUtils.isEmpty(propsFolderPath)) {
			// The folder value is joined to the file name with no separator, so the variable must
			// end in a path separator. For example, a value ending in "/" gives
			// "file:<folder>/communicationgateway_client.properties".
			communicationGatewayClientConfig = getConfiguration("file:" + propsFolderPath
					+ CommunicationGatewayClientConstants.PROPERTY_FILE_NAME);
		}
		if (communicationGatewayClientConfig == null) {
			communicationGatewayClientConfig = getConfiguration("file:"
					+ CommunicationGatewayClientConstants.DEFAULT_FOLDER_LOCATION
					+ CommunicationGatewayClientConstants.PROPERTY_FILE_NAME);
		}
		if (communicationGatewayClientConfig == null) {
			// Looks the file name up through the class loader, which covers resources packaged
			// with the application.
			communicationGatewayClientConfig = getConfiguration(ConfigurationBeans.class.getClassLoader()
					.getResource(CommunicationGatewayClientConstants.PROPERTY_FILE_NAME));
		}
		if (communicationGatewayClientConfig == null) {
			String classpath = System.getProperty("java.class.path");
			if (classpath != null) {
				// The split uses the platform path separator (':' on Unix, ';' on Windows), and
				// each entry is probed as a directory holding the file.
				String[] classpathEntries = classpath.split(File.pathSeparator);
				if (classpathEntries != null) {
					for (String path : classpathEntries) {
						System.out.println(path + "/" + CommunicationGatewayClientConstants.PROPERTY_FILE_NAME);
						communicationGatewayClientConfig = getConfiguration(
								"file:" + path + "/" + CommunicationGatewayClientConstants.PROPERTY_FILE_NAME);
						// Stops at the first classpath entry whose file loads, so earlier entries
						// take precedence.
						if (communicationGatewayClientConfig != null) {
							break;
						}
					}
				}
			}
		}
		if (communicationGatewayClientConfig == null) {
			throw new Exception("Unable to find property file:" + CommunicationGatewayClientConstants.PROPERTY_FILE_NAME);
		} else {
			// The reloading strategy is set only on the configuration that is returned.
			communicationGatewayClientConfig.setReloadingStrategy(configReloadingStrategy);
		}
		return communicationGatewayClientConfig;
	}

	/**
	 * Both a malformed URL string and an unreadable file land in the catch, which logs the failure
	 * and returns null. The bean method relies on that null to move on to the next location.
	 */
	private PropertiesConfiguration getConfiguration(String filePath) {
		PropertiesConfiguration communicationGatewayClientConfig = null;
		try {
			communicationGatewayClientConfig = new PropertiesConfiguration(new URL(filePath));
		} catch (Exception e) {
			logger.error("Exception while getting property file from " + filePath);
		}
		return communicationGatewayClientConfig;
	}

	/**
	 * Behaves the same as the String overload, for a location that is already a URL.
	 */
	private PropertiesConfiguration getConfiguration(URL filePathUrl) {
		PropertiesConfiguration communicationGatewayClientConfig = null;
		try {
			communicationGatewayClientConfig = new PropertiesConfiguration(filePathUrl);
		} catch (Exception e) {
			logger.error("Exception while getting property file from " + filePathUrl);
		}
		return communicationGatewayClientConfig;
	}

}

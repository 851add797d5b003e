/*
 * Starts a Spring Boot application whose only startup work is project generation: once the context
 * is ready, run hands off to the injected project service's build, and a starting-event hook
 * prints a notice before any beans exist.
 */
package cn.com.solbevex.gen.create;

import cn.com.solbevex.gen.create.service.IProjectService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.annotation.Order;

@Order(1)
@SpringBootApplication
public class ThinGenApplication implements CommandLineRunner, ApplicationListener<ApplicationStartingEvent> {

	private final static Logger	log	= LoggerFactory.getLogger(ThinGenApplication.class);

	@Autowired
	private IProjectService		projectService;

	public static void main(String[] args) {
		SpringApplication application = new SpringApplication(ThinGenApplication.class);
		// Registered by hand because the starting event fires before the context creates beans;
		// this extra instance only prints, and its projectService is never injected.
		application.addListeners(new ThinGenApplication());
		application.run(args);
	}

	@Override
	public void run(String... args) throws Exception {
		log.info(">>>>>>>>>>>>>>>服务启动时执行，CommandLineRunner::run <<<<<<<<<<<<<");
		projectService.build();
	}

	@Override
	public void onApplicationEvent(ApplicationStartingEvent event) {
		System.out.println(">>>>>>>>>>>>>>>服务启动前执行，ApplicationListener::onApplicationEvent <<<<<<<<<<<<<");
	}
}

package cn.com.solbevex.gen.create;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

class ThinGenApplicationTests {

	@Test
	void emptyModuleNamesAbortStartup() {
		assertThatThrownBy(() -> ThinGenApplication.main(new String[] { "--thinker.project.module-names=" }))
				.hasMessage("Module Name Must Set Value !");
	}
}

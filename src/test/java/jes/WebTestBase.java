package jes;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import jes.stub.SignInFilter;
import jes.subsystem.s.JdbcSupportDAO;

/**
 * The application as web.xml assembles it (the same context, the encoding and sign-in filters),
 * against the MariaDB that bin/db starts. Requests share one session, so one signed-in user.
 */
@SpringJUnitWebConfig(locations = "classpath:applicationContext.xml")
public abstract class WebTestBase {
	@Autowired
	protected WebApplicationContext wac;
	protected MockMvc mvc;
	protected JdbcTemplate jdbc;
	/**
	 * JUnit makes a new instance per test, so each test starts with a fresh session that all its
	 * requests share.
	 */
	protected MockHttpSession session = new MockHttpSession();

	@BeforeEach
	void setUpMvc() {
		// MockMvc does not read web.xml, so the filters are added here; the encoding filter forces
		// UTF-8 on both request and response.
		mvc = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(new CharacterEncodingFilter("UTF-8", true), new SignInFilter())
				.defaultRequest(get("/").session(session)).build();
		jdbc = JdbcSupportDAO.getJdbcTemplate();
	}

	/** The body of a GET that must answer 200. */
	protected String getOk(String url) throws Exception {
		MvcResult r = mvc.perform(get(url)).andExpect(status().isOk()).andReturn();
		return r.getResponse().getContentAsString();
	}

	/** The model value under key of a page that must answer 200 with the view named. */
	protected String page(String url, String view, String key) throws Exception {
		MvcResult r = mvc.perform(get(url)).andExpect(status().isOk()).andReturn();
		assertEquals(view, r.getModelAndView().getViewName());
		// A missing key gives the text "null", never null.
		return String.valueOf(r.getModelAndView().getModel().get(key));
	}
}

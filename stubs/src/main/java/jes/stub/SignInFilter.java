package jes.stub;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

/**
 * Stand-in for the product's sign-in: signs every request in as the user named by the system
 * property jes.stub.user (default admin), of the institution named by jes.stub.inst (default
 * none). One Login is kept per HTTP session, so its attributes last from one request to the next.
 */
public class SignInFilter implements Filter {
	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		Login login = (Login) session.getAttribute(Login.class.getName());
		if (login == null) {
			login = new Login();
			login.setUser(new Login.User(System.getProperty("jes.stub.user", "admin"), System.getProperty("jes.stub.inst")));
			session.setAttribute(Login.class.getName(), login);
		}
		LoginManager.setLogin(login);
		try {
			chain.doFilter(request, response);
		} finally {
			LoginManager.setLogin(null);
		}
	}
}

package com.pelmevex.android.constant;

import java.util.ArrayList;

/**
 * Mail domains offered while an email address is typed.
 */
public class EmailResourceConstant {

	/**
	 * Lazy singleton with no locking; call it from one thread.
	 */
	private static EmailResourceConstant emailResourceConstant = null;

	private String[] emailDomains = { "qq.com", "163.com", "126.com", "sina.com", "sohu.com",
			"gmail.com", "hotmail.com", "yahoo.com" };

	private EmailResourceConstant() {
	}

	public static EmailResourceConstant getResourceConstant() {
		if (emailResourceConstant == null) {
			emailResourceConstant = new EmailResourceConstant();
		}
		return emailResourceConstant;
	}

	/**
	 * Completes a partly typed address: "tom" gives "tom@qq.com", "tom@163.com", ...; "tom@s"
	 * gives only the domains starting with "s".
	 */
	public ArrayList<String> convertEmail(String email) {
		ArrayList<String> emails = new ArrayList<String>();
		// Only the first '@' splits: for "a@b@c" the name is "a" and the typed domain "b@c", which
		// matches no entry.
		int at = email.indexOf('@');
		String name = at < 0 ? email : email.substring(0, at);
		// An empty domainStart matches every domain, so "tom@" lists all eight.
		String domainStart = at < 0 ? "" : email.substring(at + 1);
		for (String domain : emailDomains) {
			if (domain.startsWith(domainStart)) {
				emails.add(name + "@" + domain);
			}
		}
		return emails;
	}
}

package unnamed;

public final class LocalUri {
	private static final char allowedHostChars[] = {
		'-', '.', '_'
	};

	public static String extractHost(String uri) {
		if (uri == null || uri.length() < "localmsg://".length() || !uri.substring(0, "localmsg://".length()).equalsIgnoreCase("localmsg://"))
			throw new IllegalArgumentException("Invalid scheme in URI");
		String host;
		validateHost(host = uri.substring("localmsg://".length()));
		return host;
	}

	private static void validateHost(String host) {
		if (host.length() == 0)
			throw new IllegalArgumentException("Empty host part");
		if (host.length() > 91)
			throw new IllegalArgumentException("Host part too long");
		int i = 0;
		// One leading colon is skipped before the character check, so ":abc" passes, but a colon
		// anywhere else fails.
		if (host.charAt(0) == ':')
			i++;
		for (; i < host.length(); i++) {
			char c;
			if ((c = host.charAt(i)) >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
					|| c >= '0' && c <= '9')
				continue;
			boolean allowed = false;
			for (int j = 0; j < allowedHostChars.length; j++) {
				if (c != allowedHostChars[j])
					continue;
				allowed = true;
				break;
			}

			if (!allowed)
				throw new IllegalArgumentException(
						"Invalid host part character");
		}

	}
}

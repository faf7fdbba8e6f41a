// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.mvc.model.logmessage;

/**
 * Receives the messages a library logs; the library's caller supplies the implementation.
 */
public interface LogMessageModel
{
	void infoMessage(Object source, String message);
}

// Stand-in for the PDF viewer library's resource-backed enum contract (not served).
package org.briledex.utils.enums;

public interface ResourceConstant {
	String getResValue();
}

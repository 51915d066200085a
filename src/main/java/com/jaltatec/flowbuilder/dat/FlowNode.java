/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.jaltatec.flowbuilder.dat;

import java.io.Serializable;

public class FlowNode implements Serializable {
}

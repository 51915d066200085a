/*
 * Declares an empty public class with no members.
 */
package com.landalin.jntv.model;

public class CallModelTask {

}

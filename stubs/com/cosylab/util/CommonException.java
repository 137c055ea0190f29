// Stand-in for the displayer library, which no registry serves here: called members only.
package com.cosylab.util;

public class CommonException extends Exception {
}

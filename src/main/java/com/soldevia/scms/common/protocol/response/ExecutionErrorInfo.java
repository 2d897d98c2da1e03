package com.soldevia.scms.common.protocol.response;

/** The error details the SCMS server attaches to a response; the code only carries it along. */
public class ExecutionErrorInfo {
}

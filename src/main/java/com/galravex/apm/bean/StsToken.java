/*
 * A plain holder with public, mutable fields and no logic. Each field stays null until assigned.
 */
package com.galravex.apm.bean;

/**
 * The log store's credentials from the SDK server's STS endpoint.
 */
public class StsToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String project;
    public String endpoint;
    public String logStore;
}

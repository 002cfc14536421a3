package com.elranex.system.pse.security;

import java.io.Serializable;

/**
 * The owner of a job and the credentials the job runs with. Passwords are held only in the
 * encrypted form made with the server's public key; they are never kept in plain text.
 */
public class JobOwnerValue implements Serializable {
    static final long serialVersionUID = 1L;

    private String id;
    private String user;
    private byte[] encryptedPassword;
    private String winDomain;
    private String winName;
    private byte[] encryptedWinPassword;
    private String unixName;
    private byte[] encryptedUnixPassword;

    /**
     * @param id owner record id, null for a new owner
     * @param user the user that owns the job
     * @param pw the encrypted logon password, may be null
     * @param winDomain the Windows domain the job runs in
     * @param winName the Windows user name the job runs as
     * @param winPw the encrypted Windows password, may be null
     * @param unixName the Unix user name the job runs as
     * @param unixPw the encrypted Unix password, may be null
     */
    public JobOwnerValue(String id, String user, byte[] pw, String winDomain, String winName,
            byte[] winPw, String unixName, byte[] unixPw) {
        this.id = id;
        this.user = user;
        this.encryptedPassword = pw;
        this.winDomain = winDomain;
        this.winName = winName;
        this.encryptedWinPassword = winPw;
        this.unixName = unixName;
        this.encryptedUnixPassword = unixPw;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public byte[] getEncryptedPassword() {
        return encryptedPassword;
    }

    public String getWinDomain() {
        return winDomain;
    }

    public String getWinName() {
        return winName;
    }

    public byte[] getEncryptedWinPassword() {
        return encryptedWinPassword;
    }

    public String getUnixName() {
        return unixName;
    }

    public byte[] getEncryptedUnixPassword() {
        return encryptedUnixPassword;
    }

    /**
     * The owner's passwords are left out.
     */
    public String toString() {
        return "JobOwnerValue(user=" + user + ", winDomain=" + winDomain + ", winName=" + winName
            + ", unixName=" + unixName + ")";
    }
}

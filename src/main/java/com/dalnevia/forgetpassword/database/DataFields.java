/*
 * Carries either one account entry (id, account name, username, password, extra info) or a new and
 * old pass code for DataBaseHandler to write or return. Each constructor fills only the values
 * used for its purpose; the rest stay null, and id stays 0.
 */
package com.dalnevia.forgetpassword.database;

public class DataFields {

    private String name;
    private String username;
    private String pwd;
    private String addInfo;
    private int id;
    /**
     * Read by addCode and updateCode; oldcode selects the pass code rows that updateCode replaces.
     */
    private String newcode;
    private String oldcode;

    public DataFields() {
    }

    public DataFields(String newcode) {

        this.newcode = newcode;

    }

    public DataFields(String newcode, String oldcode) {

        this.newcode = newcode;
        this.oldcode = oldcode;

    }

    public DataFields(int id, String name, String username, String pwd,
                      String addInfo) {

        this.id = id;
        this.name = name;
        this.username = username;
        this.pwd = pwd;
        this.addInfo = addInfo;

    }

    /**
     * Leaves id at 0, which suits addField because it does not write the id. updateData or
     * deleteField given such an object match no row.
     */
    public DataFields(String name, String username, String pwd, String addInfo) {

        this.name = name;
        this.username = username;
        this.pwd = pwd;
        this.addInfo = addInfo;

    }

    public String getOldCode() {
        return oldcode;
    }

    public void setOldCode(String oldcode) {
        this.oldcode = oldcode;
    }

    public String getNewCode() {
        return newcode;
    }

    public void setNewCode(String newcode) {
        this.newcode = newcode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

}

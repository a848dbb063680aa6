/*
 * Pairs a name with an int sel_work_type; the no-argument constructor leaves them null and 0 until
 * the setters are called.
 */
package org.lanvavo.dingoa.entity;

public class ExportType {

    public ExportType(){

    }
    public ExportType(String name, int sel_work_type) {
        this.name = name;
        this.sel_work_type = sel_work_type;
    }

    String name;
    int sel_work_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSel_work_type() {
        return sel_work_type;
    }

    public void setSel_work_type(int sel_work_type) {
        this.sel_work_type = sel_work_type;
    }
}

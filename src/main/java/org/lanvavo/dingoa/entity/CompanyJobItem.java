/*
 * LitePal model class declaring created_at, uids, node_id, job_id and title fields, with a
 * no-argument constructor.
 */
package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

public class CompanyJobItem extends LitePalSupport {
    private String created_at;

    public CompanyJobItem() {
    }

    private String uids;

    private int node_id;
    private String job_id;
    private String title;


}

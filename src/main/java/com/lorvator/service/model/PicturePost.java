/*
 * Holds one picture row (width, height, role, link) tied to an article package through
 * articlePackageId, and rebuilds a package's picture rows from parsed JSON maps. processJson first
 * deletes every stored row of the package through PicturePostDao, then builds one new entity per
 * map with a null id and inserts them all in one transaction. It calls resetPictures on the
 * package last, only after the rows have been replaced.
 */
package com.lorvator.service.model;

import com.lorvator.service.model.util.GsonNumericUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * greenDAO entity for one picture of an ArticlePackage, in the size its role names.
 */
public class PicturePost implements Serializable {

    /**
     * Row key; null until the DAO's updateKeyAfterInsert writes the new SQLite row id back into
     * it.
     */
    private Long id;
    /**
     * Boxed so a missing size can stay null; bindValues then leaves the WIDTH column NULL.
     */
    private Integer width;
    private Integer height;
    private String role;
    private String link;
    /**
     * Primitive because ARTICLE_PACKAGE_ID is declared NOT NULL; a fresh instance holds 0 until it
     * is set.
     */
    private long articlePackageId;

    public PicturePost() {
    }

    /**
     * Argument order matches the column ordinals that PicturePostDao.readEntity reads, so both
     * must change together.
     */
    public PicturePost(Long id, Integer width, Integer height, String role, String link, long articlePackageId) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.role = role;
        this.link = link;
        this.articlePackageId = articlePackageId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getArticlePackageId() {
        return articlePackageId;
    }

    public void setArticlePackageId(long articlePackageId) {
        this.articlePackageId = articlePackageId;
    }

    /**
     * Replaces the article's pictures with the JSON's {width, height, role, link} items.
     */
    public static void processJson(DaoSession session, List<Map<String, Object>> pictures, ArticlePackage articlePackage) {
        PicturePostDao dao = session.getPicturePostDao();
        // Removes the package's old pictures before inserting, so calling this twice with the same
        // list leaves one set of rows, not two.
        dao.deleteInTx(dao._queryArticlePackage_Pictures(articlePackage.getId()));
        List<PicturePost> posts = new ArrayList<PicturePost>();
        for (Map<String, Object> picture : pictures) {
            // The null id lets SQLite assign a new row id. The casts throw ClassCastException if
            // role or link is not a String, and unboxing getId() throws if the package has no id
            // yet.
            posts.add(new PicturePost(null, GsonNumericUtil.parseNumberValueInt(picture.get("width")),
                    GsonNumericUtil.parseNumberValueInt(picture.get("height")), (String) picture.get("role"),
                    (String) picture.get("link"), articlePackage.getId()));
        }
        // One transaction for all rows; an empty pictures list inserts nothing and leaves the
        // package with no pictures.
        dao.insertInTx(posts);
        // Runs after the insert so the package's next access to its pictures meets only the new
        // rows.
        articlePackage.resetPictures();
    }
}

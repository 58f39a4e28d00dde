/*
 * Holds one price of a product as a greenDAO entity linked to its Product through productFkId, and
 * syncs a product's prices with JSON. As in Product, the injected session backs the lazy
 * getProduct and the delete, update and refresh shortcuts. Product's JSON import calls processJson
 * only once the product has a row id. The callbacks queue created, updated and removed prices, and
 * the batch writes follow the mapping.
 */
package com.lorvator.service.model;

import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class ProductPrice implements Serializable {
    private transient DaoSession daoSession;
    private transient ProductPriceDao myDao;
    private Product product;
    /**
     * The productFkId value that product was resolved for. getProduct compares it with productFkId
     * on each call.
     */
    private Long product__resolvedKey;

    private Long id;
    private String currency;
    private Double amount;
    private String symbol;
    /**
     * Primitive foreign key to the product's id. It stays 0 until setProduct or setProductFkId
     * runs.
     */
    private long productFkId;
    public ProductPrice() {
    }

    public ProductPrice(Long id) {
        this.id = id;
    }

    public ProductPrice(Long id, String currency, Double amount, String symbol, long productFkId) {
        this.id = id;
        this.currency = currency;
        this.amount = amount;
        this.symbol = symbol;
        this.productFkId = productFkId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getProductPriceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public long getProductFkId() {
        return productFkId;
    }

    public void setProductFkId(long productFkId) {
        this.productFkId = productFkId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Product getProduct() {
        long __key = this.productFkId;
        // Reloads on first access or after setProductFkId changes the key. A missing row is cached
        // as null.
        if (product__resolvedKey == null || !product__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            Product productNew = targetDao.load(__key);
            // Keeps the cached product and its key updated together as a pair.
            synchronized (this) {
                product = productNew;
            	product__resolvedKey = __key;
            }
        }
        return product;
    }

    public void setProduct(Product product) {
        // Refused because productFkId is a primitive long that must point at a product.
        if (product == null) {
            throw new DaoException("To-one property 'productFkId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.product = product;
            // Unboxing product.getId() throws NullPointerException for a product that has not been
            // stored yet.
            productFkId = product.getId();
            product__resolvedKey = productFkId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    /**
     * Syncs a product's prices with a JSON list. Prices are matched by currency and amount, so two
     * prices with equal amounts in different currencies keep separate identifiers. Deletes are
     * written before upserts, once the mapping has finished.
     */
    static public void processJson(DaoSession session, List<Map<String, Object>> prices, Product product){
        final List<ProductPrice> updateList = new ArrayList<ProductPrice>();
        final List<ProductPrice> deleteList = new ArrayList<ProductPrice>();

        SoiSyncManagedList<ProductPrice, Product> mapper = new SoiSyncManagedList<ProductPrice, Product>() {

            @Override
            public List<ProductPrice> getCurrent() {
                // An unsaved product has no stored prices to compare, so the mapper starts from an
                // empty list.
                if (product.getId() != null)
                    return product.getPrices();
                else {
                    return new ArrayList<>();
                }
            }

            @Override
            public String getCurrentIdentifier(ProductPrice object) {
                // Example: USD and 4.99 give "USD:4.99". A null amount throws on
                // unboxing.
                return object.getCurrency() + ":" + Double.toString(object.getAmount());
            }

            @Override
            public ProductPrice updateFromJson(DaoSession session, Map<String, Object> map, Product parent, ProductPrice updateObject) {
                ProductPrice updatedPackage = ProductPrice.updateFromJson(session, map, parent, updateObject);
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public ProductPrice createFromJson(DaoSession session, Map<String, Object> map, Product product) {
                ProductPrice createdPackage = ProductPrice.createFromJson(session, map, product);
                updateList.add(createdPackage);
                return createdPackage;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> object) {
                // Builds the same currency:amount form as getCurrentIdentifier, so {currency EUR,
                // amount 4.99} gives "EUR:4.99". The amount must be a Double, and a null currency
                // becomes the text null.
                return (String) object.get("currency") + ":" + Double.toString(((Double) object.get("amount")));
            }

            @Override
            public ProductPrice delete(DaoSession session, Product parent, ProductPrice deleteObject) {
                // Only queued here. The row is removed by deleteInTx after mapping.
                deleteList.add(deleteObject);
                return null;
            }
        };

        mapper.processJson(session, prices, product);

        // Deletes come before upserts, and empty batches are skipped.
        if (deleteList.size() > 0)
            session.getProductPriceDao().deleteInTx(deleteList);
        if (updateList.size() > 0)
            session.getProductPriceDao().insertOrReplaceInTx(updateList);
    }

    /**
     * Overwrites all three fields on every call, so a key missing from the map sets its field to
     * null. setProduct also re-links the price to the given product.
     */
    private static ProductPrice updateFromJson(DaoSession session, Map<String, Object> map, Product product, ProductPrice updateObject) {
        updateObject.setProduct(product);
        updateObject.setAmount((Double) map.get("amount"));
        updateObject.setCurrency((String) map.get("currency"));
        updateObject.setSymbol((String) map.get("symbol"));

        return updateObject;
    }

    /**
     * Inserts the price right away so it has a row id. The values set before the insert are
     * applied again by updateFromJson, and the callback then queues the object for the batch
     * upsert. product must already have an id, since getId() is unboxed.
     */
    public static ProductPrice createFromJson(DaoSession session, Map<String, Object> map, Product product){
        ProductPrice price = new ProductPrice();
        price.setProduct(product);
        price.setProductFkId(product.getId());
        price.setAmount((Double) map.get("amount"));
        price.setCurrency((String) map.get("currency"));
        price.setSymbol((String) map.get("symbol"));
        session.getProductPriceDao().insert(price);
        updateFromJson(session, map, product, price);
        return price;
    }

}

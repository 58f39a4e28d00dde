package com.prinonix.model;

/**
 * Json object to android compatible model transformer.
 */
public abstract class JsonToCompactModelTransformer {
}

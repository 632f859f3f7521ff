package com.elbeto.json;

import org.codehaus.jackson.type.TypeReference;

/**
 * Jackson TypeReference to List<Map<String, Object>>, the type CacheStore reads lists with.
 */
final class CacheStore$1 extends TypeReference<java.util.List<java.util.Map<String, Object>>> {
}

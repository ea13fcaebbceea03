// Stand-in for the vendor's protostuff ID strategy type (not in protostuff 1.0.8), written from its caller
// (RedisViewToolTranscoder). IdStrategyFactory makes a DefaultIdStrategy, so the delegates go there.
package com.dyuproject.protostuff.runtime;

public interface ProtostuffIdStrategy {
    <T> boolean registerDelegate(Delegate<T> delegate);
}

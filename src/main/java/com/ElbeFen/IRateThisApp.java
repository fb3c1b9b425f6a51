package com.ElbeFen;

/**
 * A request for a store review, ending with OnComplete.
 */
public interface IRateThisApp
{
    void TryRate();

    void OnComplete();
}

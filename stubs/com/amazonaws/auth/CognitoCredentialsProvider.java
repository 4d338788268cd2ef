// Stand-in for AWS Cognito: the identity pool's credentials provider (no cloud here: it holds nothing).
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public class CognitoCredentialsProvider {
    public CognitoCredentialsProvider(String identityPoolId, Regions region) {
    }
}

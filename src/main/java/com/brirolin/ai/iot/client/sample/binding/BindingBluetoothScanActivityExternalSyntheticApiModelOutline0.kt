package com.brirolin.ai.iot.client.sample.binding

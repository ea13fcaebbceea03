package com.huawei.jaguar.commons.example;

import java.util.concurrent.CountDownLatch;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The shortest Spring application that runs the SDK: it loads applicationContext.xml and stays up
 * until the process is stopped.
 */
public final class ExampleApplication {

    private ExampleApplication() {
    }

    public static void main(String[] args) throws InterruptedException {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        context.registerShutdownHook();
        System.out.println("Example application started");
        new CountDownLatch(1).await();
    }
}
